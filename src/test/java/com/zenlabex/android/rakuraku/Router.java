package com.zenlabex.android.rakuraku;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Starts the router stand-in beside the test JVM, on the proxy port and hosts file this JVM was
 * started with.
 */
public final class Router implements AutoCloseable {
    private final Process process;

    /** settings: key=value pairs of the stand-in's settings file. */
    public Router(String... settings) throws Exception {
        Properties props = new Properties();
        for (String setting : settings) {
            props.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        }
        File file = File.createTempFile("router", ".properties");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            props.store(writer, null);
        }
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                System.getProperty("router.source", "stubs/router/RouterStandIn.java"),
                System.getProperty("http.proxyPort"), System.getProperty("jdk.net.hosts.file"), file.getPath())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        if (line == null || !line.contains("ready")) {
            process.destroy();
            throw new IllegalStateException("router stand-in did not start: " + line);
        }
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
        // with the router gone, nothing answers names any more
        java.nio.file.Files.deleteIfExists(new File(System.getProperty("jdk.net.hosts.file")).toPath());
    }
}
