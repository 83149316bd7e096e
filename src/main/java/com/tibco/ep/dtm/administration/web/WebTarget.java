/*
 * Serves the "web" management target, with display, start and stop commands that each take a type
 * (webserver or webservice) and an optional name. The web server is found by the node name taken
 * from a system property. Display commands set the columns first and then add rows. Server start
 * and stop go through WebServerDelegate in @Asynchronous helpers. Service start and stop deploy or
 * remove WebService objects through deployWARAndRegisterService and removeWARAndUnregisterService.
 * Each command path ends in one commandComplete or commandFailed call, and on the asynchronous
 * server paths that call is left to the helper.
 */
package com.tibco.ep.dtm.administration.web;

import com.kabira.platform.LockMode;
import com.kabira.platform.ManagedObject;
import com.kabira.platform.annotation.Asynchronous;
import com.kabira.platform.ktvmadmin.engine.EngineRecord;
import com.kabira.platform.ktvmadmin.engine.State;
import com.kabira.platform.management.ColumnInfo;
import com.kabira.platform.management.Command;
import com.kabira.platform.management.Default;
import com.kabira.platform.management.ManagedEntity;
import com.kabira.platform.management.ManagementTarget;
import com.kabira.platform.management.Parameter;
import com.kabira.platform.management.Target;
import com.tibco.ep.dtm.engine.Engine;
import com.tibco.ep.dtm.management.ColumnType;
import com.tibco.ep.dtm.webserver.delegate.WebServer;
import com.tibco.ep.dtm.webserver.delegate.WebServerDelegate;
import com.tibco.ep.dtm.webserver.delegate.WebServerException;
import com.tibco.ep.dtm.webserver.delegate.WebService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for displaying, starting and stopping web server and web service.
 *
 */
@ManagementTarget(name = WebTarget.TARGET_NAME, description = "Manage web server and deployed web services", managedEntities = { ManagedEntity.WEB_ENDPOINTS })
public final class WebTarget extends Target {

	// Used only by startAllWebServices, which logs services it cannot start instead of failing the
	// command.
	private static final Logger LOGGER = LoggerFactory.getLogger(WebTarget.class);

	/**
	 * Target name of this admin feature set
	 */
	final static String TARGET_NAME = "web";

	/**
	 * Name of the displayable columns that appear when listing all the web service on the web server
	 */
	private static final String COLUMN_SERVICE_NAME = "Service Name";
	// This column shows webServer.getUrl(true), the same base that the help UI address and every
	// deployed service's start URL are built from.
	private static final String COLUMN_NETWORK_ADDRESS = "Network Address";
	// Shared by the server and service tables; service rows fill it with WebServer.State names
	// too.
	final static String COLUMN_STATUS = "Status";
	private static final String COLUMN_WEB_SERVICES = "Web Services";
	public static final String COLUMN_WEB_SERVICE_NAME = "Web Service Name";
	private static final String COLUMN_AUTHENTICATION_REALM = "Authentication Realm";
	public static final String BASE_URL = "Base URL";
	final static String COLUMN_ENGINE = "Engine";
	private static final String COLUMN_DOCUMENTATION_ENDPOINT = "Documentation Endpoint";
	// This cell is empty when the web UI is disabled, so the row keeps the same number of cells.
	final static String COLUMN_HELP_UI_ADDRESS = "Web Help UI Address";

	/**
	 * Parameter used in web display, web start and web stop command.
	 */
	final static String PARAMETER_TYPE = "type";
	// Optional on every command; null means "the current server" or "all services" depending on
	// type.
	final static String PARAMETER_NAME = "name";
	// Read only by display; its default of false keeps the boolean from being unset.
	final static String PARAMETER_DETAILED = "detailed";

	/**
	 * Enum for web command type.
	 *
	 * webservice: for web service.
	 * webserver: for web server.
	 */
	private enum WebType {
		/**
		 * The constant names are lower case so that they match the parameter default "webserver".
		 */
		webservice,
		webserver;
	}

	/**
	 * Web server name, taken from the node name.
	 */
	private final String WEB_SERVER_NAME   = System.getProperty("com.kabira.platform.node.name");

	// The full service name of the web server, e.g. node "A" gives "http.A"; server-level commands
	// accept only this value or null as the name.
	private final String webServerServiceName = "http." + WEB_SERVER_NAME;

	/**
	 * Display details of the web server and web services.
	 *
	 * @param webType Type: web server or web service
	 * @param webServiceName Web service name
	 * @param detailed If true, include detailed output.
	 */
	@Command(description = "Display status of web server or web services")
	public void display(@Parameter(name = PARAMETER_TYPE,
	                     description = "display type. Default is webserver.",
	                     defaultValue = @Default ("webserver"))
	                    WebType webType,
	                    @Parameter(name = PARAMETER_NAME,
	                     description = "Name of the web service to display")
	                    String webServiceName,
	                    @Parameter(name = PARAMETER_DETAILED,
	                     description = "If true, include detailed output. Only valid if type is webserver",
	                     defaultValue = @Default ("false"))
	                    Boolean detailed)
	{
		// One read-locked server record serves both branches: its details for the server table and
		// its request map for the service tables.
		final WebServer webServer = WebServer.getWebServer(WEB_SERVER_NAME, LockMode.READLOCK);
		assert webServer != null : WEB_SERVER_NAME;

		// An omitted type defaults to webserver, so a bare display lands here.
		if (webType.equals(WebType.webserver)) {
			// A name that is not the server's own service name fails the command, and the return
			// skips commandComplete.
			if(webServiceName != null && !webServiceName.equals(webServerServiceName)) {
				commandFailed(MessageFormat.format(WebMessageBundle.WEB_SERVER_NAME_INCORRECT_ERROR, webServiceName, webServerServiceName));
				return;
			}

			displayWebServer(webServer, detailed);
		} else {
			assert webType.equals(WebType.webservice) : webType;

			// With a name, one row or a not-found failure; without one, a row for every WebService
			// object, deployed or not.
			if (webServiceName != null) {
				try {
					displayWebService(webServiceName, webServer.getWebServicesRequestMap(), detailed);
				} catch (WebServerException e) {
					// The return keeps commandComplete from running after a failure has already
					// been reported.
					commandFailed(e.getMessage());
					return;
				}
			} else {
				displayWebServices(webServer.getWebServicesRequestMap(), detailed);
			}
		}

		// Reached only on paths that produced output without an error.
		commandComplete();
	}

	/**
	 * Start web server or web services.
	 *
	 * @param webType Type: web server or web service
	 * @param webServiceName web service name
	 */
	@Command(description = "Start web server or web services")
	public void start(@Parameter(name = PARAMETER_TYPE,
	                             description = "start type. Default is webserver.",
	                             defaultValue = @Default ("webserver"))
	                  WebType webType,
	                  @Parameter(name = PARAMETER_NAME,
	             description = "Name of the web service to start")
	                  String webServiceName) {

		if(webType.equals(WebType.webserver)) {

			if(webServiceName != null && !webServiceName.equals(webServerServiceName)) {
				commandFailed(MessageFormat.format(WebMessageBundle.WEB_SERVER_NAME_INCORRECT_ERROR, webServiceName, webServerServiceName));
				return;
			}

			final WebServerDelegate webServerDelegate = WebServerDelegate.getWebServerDelegate();
			assert webServerDelegate != null;

			// A disabled server fails with WEB_DISABLE_ERROR before the server record is locked or
			// read.
			if(webServerDelegate.isWebServerEnabled()) {

				WebServer webServer = WebServer.getWebServer(WEB_SERVER_NAME, LockMode.WRITELOCK);
				assert webServer != null : WEB_SERVER_NAME;

				// Only a STOPPED server is started; any other state completes at once with no
				// change, so a repeated start succeeds.
				if (webServer.getState() == WebServer.State.STOPPED) {
					// startWebServer reports completion or failure itself, so this branch must not
					// call commandComplete.
					startWebServer();
				} else {
					commandComplete();
				}
			} else {
				commandFailed(WebMessageBundle.WEB_DISABLE_ERROR);
			}
		} else {
			assert webType.equals(WebType.webservice) : webType;

			if (webServiceName != null) {
				try {
					// startWebService returns normally when the service is already deployed, so
					// starting a running service also completes.
					startWebService(webServiceName);
					commandComplete();
				} catch (WebServerException e) {
					commandFailed(e.getMessage());
				}
			} else {
				// startAllWebServices never throws: services whose engine is not started are only
				// logged, and the command still completes.
				startAllWebServices();
				commandComplete();
			}
		}
	}

	/**
	 * Start the web server asynchronously.
	 */
	@Asynchronous
	private void startWebServer() {
		// Any WebServerException from the delegate becomes the command failure message; success
		// completes the command from here.
		try {
			final WebServerDelegate webServerDelegate = WebServerDelegate.getWebServerDelegate();
			assert webServerDelegate != null;
			webServerDelegate.startWebServer();
			commandComplete();
		} catch (WebServerException e) {
			commandFailed(e.getMessage());
		}
	}

	/**
	 * Stop web service or web server.
	 *
	 * @param webType  Type: web server or web service
	 * @param webServiceName web service name
	 */
	@Command(description = "Stop web server or web services")
	public void stop(@Parameter(name = PARAMETER_TYPE,
	                             description = "start type. Default is webserver.",
	                             defaultValue = @Default ("webserver"))
	                 WebType webType,
	                 @Parameter(name = PARAMETER_NAME,
	                 description = "Name of the web service to stop")
	                 String webServiceName) {

		// Unlike start, stop has no enabled check and decides only by whether the delegate reports
		// a running server.
		if(webType.equals(WebType.webserver)) {

			if(webServiceName != null && !webServiceName.equals(webServerServiceName)) {
				commandFailed(MessageFormat.format(WebMessageBundle.WEB_SERVER_NAME_INCORRECT_ERROR, webServiceName, webServerServiceName));
				return;
			}

			final WebServerDelegate webServerDelegate = WebServerDelegate.getWebServerDelegate();
			assert webServerDelegate != null;

			if (webServerDelegate.isRunning()) {
				stopWebServer();
			} else {
				commandComplete();
			}
		} else {
			// There is no type assert here, so any non-webserver type is handled as a service
			// stop.
			if (webServiceName != null) {
				try {
					// This throws for an unknown name and always throws for the deployed "oidc"
					// service, so a named stop of oidc never succeeds.
					stopWebService(webServiceName);
					commandComplete();
				} catch (WebServerException e) {
					commandFailed(e.getMessage());
				}
			} else {
				// stopAllWebServices removes every deployed service, oidc included, with no realm
				// check.
				stopAllWebServices();
				commandComplete();
			}
		}
	}

	/**
	 * Stop the web server asynchronously.
	 */
	@Asynchronous
	private void stopWebServer() {
		// This catches any Exception, not only WebServerException, and reports its localized
		// message.
		try {
			final WebServerDelegate webServerDelegate = WebServerDelegate.getWebServerDelegate();
			assert webServerDelegate != null;
			webServerDelegate.stopWebServer();
			commandComplete();
		} catch (Exception e) {
			commandFailed(e.getLocalizedMessage());
		}
	}

	/**
	 * Generate display output of the web server.
	 *
	 * @param webServer the web server
	 * @param detailed If true, generate detailed output.
	 */
	private void displayWebServer(final WebServer webServer, final Boolean detailed){
		// Row cells must follow column order: service name, network address, help UI, status and
		// web services, then ten statistics when detailed.
		setDisplayWebServerColumns(detailed);

		ArrayList<String> data = new ArrayList<>();
		data.add(webServer.getServiceName());
		data.add(webServer.getUrl(true));
		if(webServer.getWebUIEnabled()) {
			// The help UI address is the base URL with "/helpui" appended; an empty string keeps
			// the cell count fixed when the UI is disabled.
			data.add(webServer.getUrl(true) + "/helpui");
		} else {
			data.add("");
		}
		data.add(webServer.getState().toString());

		List<String> webServiceNameList = new ArrayList<>();
		// Only deployed services are listed, joined with commas, e.g. "a,b"; when none are
		// deployed the cell is an empty string.
		for(WebService webService : ManagedObject.extent(WebService.class)) {
			if(webService.isDeployed()) {
				webServiceNameList.add(webService.getName());
			}
		}
		data.add(String.join(",", webServiceNameList));

		if(detailed) {
			// Values are looked up by the same strings used as detailed column names; a missing
			// key becomes the text "null" through String.valueOf.
			Map<String, Integer> statisticMap = webServer.getWebServerStatistics();
			data.add(String.valueOf(statisticMap.get("Number of Requests")));
			data.add(String.valueOf(statisticMap.get("Number of Requests Currently Active")));
			data.add(String.valueOf(statisticMap.get("Mean Time Spent Handling Requests (in us)")));
			data.add(String.valueOf(statisticMap.get("Total Number of Asynchronous Requests")));
			data.add(String.valueOf(statisticMap.get("Currently Waiting Asynchronous Requests")));
			data.add(String.valueOf(statisticMap.get("Number of Requests with 1xx Response Status")));
			data.add(String.valueOf(statisticMap.get("Number of Requests with 2xx Response Status")));
			data.add(String.valueOf(statisticMap.get("Number of Requests with 3xx Response Status")));
			data.add(String.valueOf(statisticMap.get("Number of Requests with 4xx Response Status")));
			data.add(String.valueOf(statisticMap.get("Number of Requests with 5xx Response Status")));
		}

		addRow(data.toArray(new String[0]));
    }

	/**
	 * Generate display output of a single web service.
	 *
	 * @param webServiceName the name of the web service
	 * @param webServiceRequestNumberMap the number of different types requests of the web service
	 * @param detailed If true, generate detailed output.
	 * @throws WebServerException Thrown if the web service is not found.
	 */
	private void displayWebService(String webServiceName, Map<WebServer.ResponseStatus, Map<String, Long>> webServiceRequestNumberMap, boolean detailed) throws WebServerException {
		// A missing service throws before any column is set, so a failed display sets neither
		// columns nor rows.
		Optional<WebService> webService = WebService.getWebService(webServiceName, LockMode.READLOCK);

		if(!webService.isPresent()) {
			throw new WebServerException(MessageFormat.format(WebMessageBundle.WEB_SERVICE_NOT_FOUND_ERROR, webServiceName));
		}

		setDisplayWebServiceColumns(detailed);

		addRow(setData(webService.get(), webServiceRequestNumberMap, detailed));
	}

	/**
	 * Generate display output of all web services.
	 *
	 * @param webServicesRequestNumberMap the number of different types requests of all web services
	 * @param detailed If true, generate detailed output.
	 */
	private void displayWebServices(Map<WebServer.ResponseStatus, Map<String, Long>> webServicesRequestNumberMap, boolean detailed) {
		// Columns are set once, then each WebService in the extent adds one row through setData.
		setDisplayWebServiceColumns(detailed);

		for(WebService webService : ManagedObject.extent(WebService.class)) {
			addRow(setData(webService, webServicesRequestNumberMap, detailed));
		}
	}

	/**
	 * Set the output data of the web services.
	 *
	 * @param webService web service object
	 * @param webServicesRequestNumberMap the number of different types requests of all web services
	 * @param detailed If true, generate detailed output.
	 */
	private String[] setData(WebService webService, Map<WebServer.ResponseStatus, Map<String, Long>> webServicesRequestNumberMap, boolean detailed) {
		ArrayList<String> data = new ArrayList<>();

		// A deployed service shows STARTED with its URL, realm and documentation address; an
		// undeployed one shows STOPPED with those three cells blank, so both give six cells.
		if(webService.isDeployed()) {
			data.add(webService.getName());
			data.add(webService.getEngineName());
			data.add(webService.getBaseURL());
			data.add(webService.getAuthenticationRealm());
			// An absent documentation address becomes an empty cell.
			data.add(webService.getDocumentationAddress().isPresent() ? webService.getDocumentationAddress().get() : "");
			data.add(WebServer.State.STARTED.name());
		} else {
			data.add(webService.getName());
			data.add(webService.getEngineName());
			data.add("");
			data.add("");
			data.add("");
			data.add(WebServer.State.STOPPED.name());
		}


		// Each status map is keyed by service name, and a service with no recorded requests shows
		// 0 for that status, in order 1xx through 5xx to match the LONG columns.
		if(detailed) {
			data.add(String.valueOf(webServicesRequestNumberMap.get(WebServer.ResponseStatus.INFORMATIONAL).getOrDefault(webService.getName(), 0L)));
			data.add(String.valueOf(webServicesRequestNumberMap.get(WebServer.ResponseStatus.SUCCESSFUL).getOrDefault(webService.getName(), 0L)));
			data.add(String.valueOf(webServicesRequestNumberMap.get(WebServer.ResponseStatus.REDIRECTS).getOrDefault(webService.getName(), 0L)));
			data.add(String.valueOf(webServicesRequestNumberMap.get(WebServer.ResponseStatus.CLIENT_ERRORS).getOrDefault(webService.getName(), 0L)));
			data.add(String.valueOf(webServicesRequestNumberMap.get(WebServer.ResponseStatus.SERVER_ERRORS).getOrDefault(webService.getName(), 0L)));
		}

		return data.toArray(new String[0]);
	}

	/**
	 * Set the column for web server display.
	 *
	 * @param detailed If true, generate detailed output.
	 */
	private void setDisplayWebServerColumns(boolean detailed) {
		// One builder is shared by every column; the lambda resets it before each build so
		// settings from the previous column do not carry over.
		ColumnInfo.Builder builder = new ColumnInfo.Builder();

		List<ColumnInfo> columns = new ArrayList<>();

		// The lambda appends the given columns after the service-name column and then sets the
		// whole list; the name and type arrays must be the same length.
		BiConsumer<String[], ColumnType[]> setWebServerColumns = (columnNames, columnTypes) -> {
			assert columnNames.length == columnTypes.length : this;
			for (int i = 0; i < columnNames.length; i++) {
				builder.reset();
				columns.add(builder.withName(columnNames[i]).withType(columnTypes[i]).build());
			}
			setColumns(columns);
		};

		// The first column is built before any reset because the builder is new; it is linked to
		// the name parameter as the row identifier.
		columns.add(builder.withName(COLUMN_SERVICE_NAME)
				.withType(ColumnType.STRING)
				.withUniqueIdentifierParameter(PARAMETER_NAME)
				.build());

		// Detailed output adds ten INT columns whose names are the same strings used as statistic
		// keys in displayWebServer, in the same order.
		if(detailed) {
			setWebServerColumns.accept(new String[]{
							COLUMN_NETWORK_ADDRESS,
							COLUMN_HELP_UI_ADDRESS,
							COLUMN_STATUS,
							COLUMN_WEB_SERVICES,
							"Number of Requests" ,
							"Number of Requests Currently Active",
							"Mean Time Spent Handling Requests (in us)",
							"Total Number of Asynchronous Requests",
							"Currently Waiting Asynchronous Requests",
							"Number of Requests with 1xx Response Status",
							"Number of Requests with 2xx Response Status",
							"Number of Requests with 3xx Response Status",
							"Number of Requests with 4xx Response Status",
							"Number of Requests with 5xx Response Status" },
					new ColumnType[]{
							ColumnType.STRING,
							ColumnType.STRING,
							ColumnType.STRING,
							ColumnType.STRING,
							ColumnType.INT,
							ColumnType.INT,
							ColumnType.INT,
							ColumnType.INT,
							ColumnType.INT,
							ColumnType.INT,
							ColumnType.INT,
							ColumnType.INT,
							ColumnType.INT,
							ColumnType.INT});
		} else {
			setWebServerColumns.accept(new String[]{
							COLUMN_NETWORK_ADDRESS,
							COLUMN_HELP_UI_ADDRESS,
							COLUMN_STATUS,
							COLUMN_WEB_SERVICES},
					new ColumnType[]{
							ColumnType.STRING,
							ColumnType.STRING,
							ColumnType.STRING,
							ColumnType.STRING});
		}
    }

	/**
	 * Set the column for web services display.
	 *
	 * @param detailed If true, generate detailed output.
	 */
	private void setDisplayWebServiceColumns(boolean detailed) {
		// This follows the same pattern as the server columns, with a reset between builds, and
		// the column order matches the cells built by setData.
		ColumnInfo.Builder builder = new ColumnInfo.Builder();
		List<ColumnInfo> columns = new ArrayList<>();

		columns.add(builder
				.withName(COLUMN_WEB_SERVICE_NAME)
				.withType(ColumnType.STRING)
				.withUniqueIdentifierParameter(PARAMETER_NAME)
				.build());
		builder.reset();

		columns.add(builder
				.withName(COLUMN_ENGINE)
				.withType(ColumnType.STRING)
				.build());
		builder.reset();

		columns.add(builder
				.withName(BASE_URL)
				.withType(ColumnType.STRING)
				.build());
		builder.reset();

		columns.add(builder
				.withName(COLUMN_AUTHENTICATION_REALM)
				.withType(ColumnType.STRING)
				.build());
		builder.reset();

		columns.add(builder
				.withName(COLUMN_DOCUMENTATION_ENDPOINT)
				.withType(ColumnType.STRING)
				.build());
		builder.reset();

		columns.add(builder
				.withName(COLUMN_STATUS)
				.withType(ColumnType.STRING)
				.build());

		// The five LONG columns follow the order INFORMATIONAL, SUCCESSFUL, REDIRECTS,
		// CLIENT_ERRORS, SERVER_ERRORS used in setData.
		if(detailed) {
			builder.reset();
			columns.add(builder
					.withName("Number of Requests with 1xx Response Status")
					.withType(ColumnType.LONG)
					.build());
			builder.reset();
			columns.add(builder
					.withName("Number of Requests with 2xx Response Status")
					.withType(ColumnType.LONG)
					.build());
			builder.reset();
			columns.add(builder
					.withName("Number of Requests with 3xx Response Status")
					.withType(ColumnType.LONG)
					.build());
			builder.reset();
			columns.add(builder
					.withName("Number of Requests with 4xx Response Status")
					.withType(ColumnType.LONG)
					.build());
			builder.reset();
			columns.add(builder
					.withName("Number of Requests with 5xx Response Status")
					.withType(ColumnType.LONG)
					.build());
		}

		setColumns(columns);
	}

	/**
	 * Start the specified web service.
	 *
	 * @param webServiceName Web service name
	 * @throws WebServerException Thrown if the web service is not found or cannot be started.
	 */
	private void startWebService(String webServiceName) throws WebServerException {
		// The service is looked up under a write lock, and a missing name throws
		// WEB_SERVICE_NOT_FOUND_ERROR.
		Optional<WebService> webService = WebService.getWebService(webServiceName, LockMode.WRITELOCK);

		if(!webService.isPresent()) {
			throw new WebServerException(MessageFormat.format(WebMessageBundle.WEB_SERVICE_NOT_FOUND_ERROR, webServiceName));
		}

		// An already deployed service is a no-op success, checked before the oidc rule, so
		// starting a deployed oidc service does not fail.
		if (webService.get().isDeployed()) return;

		// An undeployed "oidc" service cannot be started by name and always fails here.
		if(webServiceName.equals("oidc")){
			throw new WebServerException(WebMessageBundle.START_OIDC_WEB_SERVICE_ERROR);
		}

		// The fragment type decides: "System::administration" deploys at once, "ep-application"
		// needs any started engine, and any other type needs its own engine started, otherwise
		// NO_STARTED_FRAGMENT_ERROR is thrown.
		if(webService.get().getFragmentType().equals("System::administration")) {
			deployWARAndRegisterService(webService.get());
		} else if(webService.get().getFragmentType().equals("ep-application")) {
			boolean atLeastOneEngineStarted = false;
			// The loop stops after the first started engine, so the service is deployed once
			// however many engines are running.
			for (EngineRecord engineRecord : Engine.getAllEngineRecords()) {
				if(engineRecord.state.equals(State.Started)){
					deployWARAndRegisterService(webService.get());
					atLeastOneEngineStarted = true;
					break;
				}
			}
			if(!atLeastOneEngineStarted) {
				throw new WebServerException(MessageFormat.format(WebMessageBundle.NO_STARTED_FRAGMENT_ERROR, webServiceName));
			}
		} else {
			if(Engine.getEngineRecord(webService.get().getEngineName()).state.equals(State.Started)) {
				deployWARAndRegisterService(webService.get());
			} else {
				throw new WebServerException(MessageFormat.format(WebMessageBundle.NO_STARTED_FRAGMENT_ERROR, webServiceName));
			}
		}

	}

	/**
	 * Start all web service.
	 */
	private void startAllWebServices() {
		// This follows the same fragment-type rules as startWebService, but a missing started
		// engine is logged and the loop goes on; oidc is not excluded, and
		// deployWARAndRegisterService skips it when the server has no OIDC realm.
		for(WebService webService : ManagedObject.extent(WebService.class)) {
			if(webService.isDeployed()) {
				continue;
			}
			if(webService.getFragmentType().equals("System::administration")) {
				deployWARAndRegisterService(webService);
			} else if(webService.getFragmentType().equals("ep-application")) {
				boolean noEngineStarted = true;
				for (EngineRecord engineRecord : Engine.getAllEngineRecords()) {
					if(engineRecord.state.equals(State.Started)){
						noEngineStarted = false;
						deployWARAndRegisterService(webService);
						break;
					}
				}
				if(noEngineStarted) {
					LOGGER.info(MessageFormat.format(WebMessageBundle.NO_STARTED_FRAGMENT_ERROR, webService.getName()));
				}
			} else {
				if(Engine.getEngineRecord(webService.getEngineName()).state.equals(State.Started)) {
					deployWARAndRegisterService(webService);
				} else {
					LOGGER.info(MessageFormat.format(WebMessageBundle.NO_STARTED_FRAGMENT_ERROR, webService.getName()));
				}
			}
		}
	}

	/**
	 * Stop the specified web service.
	 *
	 * @param webServiceName Web service name
	 * @throws WebServerException Thrown if the web service is not found or cannot be stopped.
	 */
	private void stopWebService(String webServiceName) throws WebServerException {
		// Both the server and the service are write locked before any check, because a successful
		// stop resets the server's request statistics.
		final WebServer webServer = WebServer.getWebServer(WEB_SERVER_NAME, LockMode.WRITELOCK);

		Optional<WebService> webService= WebService.getWebService(webServiceName, LockMode.WRITELOCK);

		if(!webService.isPresent()) {
			throw new WebServerException(MessageFormat.format(WebMessageBundle.WEB_SERVICE_NOT_FOUND_ERROR, webServiceName));
		}

		//check if any service uses oidc authentication realm.
		if(webServiceName.equals("oidc") && webService.get().isDeployed()) {
			assert webServer.getOIDCRealmName().isPresent() : webServer;

			// This collects every other service whose mapped realm equals the OIDC realm, e.g. map
			// {oidc:R, a:R, b:X} with realm R gives "a"; the error always follows, naming the oidc
			// service's realm and that list.
			String oidcRealmName = webServer.getOIDCRealmName().get();
			List<String> oidcWebServices = new ArrayList<>();
			for(String wsName: webServer.getWebServiceAuthenticationRealmMap().keySet()) {
				if(oidcRealmName.equals(webServer.getWebServiceAuthenticationRealmMap().get(wsName)) &&
						!"oidc".equals(wsName)){
					oidcWebServices.add(wsName);
				}
			}
			assert oidcWebServices.size() > 0 : webServer;

			throw new WebServerException(
							MessageFormat.format(WebMessageBundle.STOP_OIDC_WEB_SERVICE_ERROR, webService.get().getAuthenticationRealm(), String.join(",", oidcWebServices)));
		}

		// An undeployed service is a no-op success; a deployed one is removed and its per-service
		// request counts are reset.
		if(webService.get().isDeployed()) {
			removeWARAndUnregisterService(webService.get());
			webServer.resetWebServicesRequestStatistic(webServiceName);
		}
	}

	/**
	 * Stop all web service.
	 */
	private void stopAllWebServices() {
		final WebServer webServer = WebServer.getWebServer(WEB_SERVER_NAME, LockMode.READLOCK);
		for(WebService webService : ManagedObject.extent(WebService.class)) {
			if(webService.isDeployed()) {
				removeWARAndUnregisterService(webService);
				// Counts are reset for each removed service so they start again if it is
				// redeployed.
				webServer.resetWebServicesRequestStatistic(webService.getName());
			}
		}
	}
	/**
	 * deploy the web service and register the service in webserver.
	 *
	 * @param webService web service object
	 */
	private void deployWARAndRegisterService(WebService webService) {
		final WebServer webServer = WebServer.getWebServer(WEB_SERVER_NAME, LockMode.READLOCK);

		// oidc is skipped silently when the server has no OIDC realm name, and callers still
		// report success.
		if(webService.getName().equals("oidc") && !webServer.getOIDCRealmName().isPresent()) {
			return;
		}

		// The realm comes from the service's own entry in the server realm map, or else the server
		// default, e.g. map {a:R1} with default D gives a R1 and b D.
		webService.start(webServer.getUrl(true), webServer.getWebServiceAuthenticationRealmMap().getOrDefault(webService.getName(), webServer.getWebDefaultAuthenticationRealm()));

	}

	/**
	 * Remove the wars, api-docs and unregister the web service from the web server.
	 *
	 * @param webService web service object
	 */
	private void removeWARAndUnregisterService(WebService webService) {
		// The WAR and the API docs are removed before the service is stopped.
		webService.removeWARFromDeployDirectory();
		webService.removeAPIDocFromAPIDocDirectory();
		webService.stop();
	}

}
