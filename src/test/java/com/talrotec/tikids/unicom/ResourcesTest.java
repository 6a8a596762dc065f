/*
 * Scans the text of src/main/java for R.layout, R.string and R.drawable references and maps each
 * type and name to the classes that use it. A name is checked only if at least one of those
 * classes loads from the test classpath. Each remaining name is checked by reflection on the
 * R$type class, then by getString, getDrawable or a layout inflation. All problems are collected,
 * so one run reports every missing resource, each with the classes that need it.
 */
package com.talrotec.tikids.unicom;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every layout, string and drawable that the compiled code names resolves in the packaged
 * resources under the committed R ids, and every such layout inflates, so a screen that can't open
 * for want of a resource or view class fails here. Code still in the pom's compiler excludes is
 * checked once it compiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest
{
    /**
     * Matches R.type.name for the three types only, and the lookbehind drops platform ones:
     * "R.layout.main" gives "layout" and "main", while "android.R.string.ok" does not match.
     */
    private static final Pattern REF = Pattern.compile("(?<!android\\.)\\bR\\.(layout|string|drawable)\\.(\\w+)");

    /** type -> name -> classes of src/main/java that name it */
    private static Map<String, Map<String, Set<String>>> usedResources() throws IOException
    {
        Map<String, Map<String, Set<String>>> used = new TreeMap<>();
        // A relative path, so the test must run from the folder that holds src.
        Path root = Paths.get("src/main/java");
        try (Stream<Path> files = Files.walk(root))
        {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator)
            {
                if (file.getFileName().toString().equals("R.java"))
                    continue;
                // E.g. com/talrotec/tikids/Foo.java gives com.talrotec.tikids.Foo, which
                // compiled() later loads.
                String className = root.relativize(file).toString().replace(".java", "").replace('/', '.');
                Matcher m = REF.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                // Names repeated in a file or across files are merged by the sets, and the sorted
                // maps keep failures in a stable order.
                while (m.find())
                    used.computeIfAbsent(m.group(1), k -> new TreeMap<>())
                            .computeIfAbsent(m.group(2), k -> new TreeSet<>()).add(className);
            }
        }
        return used;
    }

    /**
     * True as soon as any one of the classes loads; it is false for an empty set or when none of
     * them loads.
     */
    private static boolean compiled(Set<String> classNames)
    {
        for (String name : classNames)
        {
            try
            {
                // initialize is false, so no static initializers run; a LinkageError means the
                // class exists but something it needs does not.
                Class.forName(name, false, ResourcesTest.class.getClassLoader());
                return true;
            }
            catch (ClassNotFoundException | LinkageError e)
            {
                // not built yet (still in the pom's compiler excludes)
            }
        }
        return false;
    }

    @Test
    public void everyUsedLayoutStringAndDrawableResolves() throws Exception
    {
        // Inflates under a platform theme so that layouts using theme attributes can resolve them.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_Light_NoTitleBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        Map<String, Map<String, Set<String>>> used = usedResources();
        List<String> failures = new ArrayList<>();
        for (Map.Entry<String, Map<String, Set<String>>> type : used.entrySet())
        {
            // E.g. "layout" gives R$layout, whose static fields hold the committed ids.
            Class<?> rClass = Class.forName("com.talrotec.tikids.unicom.R$" + type.getKey());
            for (Map.Entry<String, Set<String>> entry : type.getValue().entrySet())
            {
                if (!compiled(entry.getValue()))
                    continue;
                String what = type.getKey() + "/" + entry.getKey();
                try
                {
                    // A name missing from R throws NoSuchFieldException here and is reported as a
                    // failure; getInt takes null because the field is static.
                    int id = rClass.getField(entry.getKey()).getInt(null);
                    switch (type.getKey())
                    {
                        case "string":
                            // A string that resolves to "" also counts as a failure.
                            if (context.getString(id).isEmpty())
                                failures.add(what + ": empty");
                            break;
                        case "drawable":
                            if (context.getDrawable(id) == null)
                                failures.add(what + ": null");
                            break;
                        // Only layouts reach here, since REF matches no other type; they are
                        // inflated into a throwaway FrameLayout without being attached, so their
                        // layout params still resolve.
                        default:
                            inflater.inflate(id, new FrameLayout(context), false);
                    }
                }
                catch (Exception | LinkageError e)
                {
                    // Reports the innermost cause, e.g. the ClassNotFoundException for a missing
                    // view class rather than the InflateException that wraps it.
                    Throwable cause = e;
                    while (cause.getCause() != null)
                        cause = cause.getCause();
                    failures.add(what + " (" + entry.getValue() + "): " + cause);
                }
            }
        }
        // The message lists every failure, one per line; the test passes only with none.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
