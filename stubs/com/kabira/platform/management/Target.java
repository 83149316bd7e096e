// Stand-in for the host node runtime: the registry of admin targets and the runner of one typed
// command, "<command> <target> [--parameter=value ...]", that prints its result.
package com.kabira.platform.management;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Target {
    private static final Map<String, Class<? extends Target>> TARGETS = new ConcurrentHashMap<>();

    private PrintStream out;
    private List<ColumnInfo> columns = List.of();
    private final List<String[]> rows = new ArrayList<>();

    /** Registers the class under the name of its @ManagementTarget. */
    public static void register(Class<? extends Target> target) {
        TARGETS.put(target.getAnnotation(ManagementTarget.class).name(), target);
    }

    public static void unregister(String name) {
        TARGETS.remove(name);
    }

    protected void setColumns(List<ColumnInfo> columns) {
        this.columns = List.copyOf(columns);
    }

    protected void addRow(String[] row) {
        rows.add(row);
    }

    /** Prints each row, a "column = value" line a cell and a blank line after the row. */
    protected void commandComplete() {
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                out.println(columns.get(i).name() + " = " + row[i]);
            }
            out.println();
        }
    }

    protected void commandFailed(String message) {
        out.println("Error: " + message);
    }

    /** Runs one typed command on a new instance of its registered target and prints the result to out. */
    public static void execute(String line, PrintStream out) {
        String[] words = line.trim().split("\\s+");
        try {
            Class<? extends Target> type = words.length < 2 ? null : TARGETS.get(words[1]);
            if (type == null) {
                throw new IllegalArgumentException("unknown target in: " + line.trim());
            }
            Map<String, String> typed = new HashMap<>();
            for (int i = 2; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                if (!pair[0].startsWith("--") || pair.length < 2) {
                    throw new IllegalArgumentException("expected --parameter=value: " + words[i]);
                }
                typed.put(pair[0].substring(2), pair[1]);
            }
            Method method = null;
            for (Method candidate : type.getMethods()) {
                if (candidate.isAnnotationPresent(Command.class) && candidate.getName().equals(words[0])) {
                    method = candidate;
                }
            }
            if (method == null) {
                throw new IllegalArgumentException("unknown command: " + words[0] + " " + words[1]);
            }
            Object[] arguments = new Object[method.getParameterCount()];
            for (int i = 0; i < arguments.length; i++) {
                var parameter = method.getParameters()[i];
                Parameter binding = parameter.getAnnotation(Parameter.class);
                String text = typed.containsKey(binding.name()) ? typed.remove(binding.name())
                        : binding.defaultValue().length > 0 ? binding.defaultValue()[0].value() : null;
                arguments[i] = convert(text, parameter.getType());
            }
            if (!typed.isEmpty()) {
                throw new IllegalArgumentException("unknown parameters: " + typed.keySet());
            }
            Target target = type.getDeclaredConstructor().newInstance();
            target.out = out;
            method.invoke(target, arguments);
        } catch (InvocationTargetException e) {
            out.println("Error: " + e.getCause());
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            out.println("Error: " + e.getMessage());
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object convert(String text, Class<?> type) {
        if (text == null || type == String.class) {
            return text;
        }
        if (type == Boolean.class) {
            return Boolean.valueOf(text);
        }
        return Enum.valueOf((Class<Enum>) type, text);
    }
}
