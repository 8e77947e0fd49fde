/*
 * Test support that builds a Spring Boot application which gets the rule library only through
 * auto-configuration, with a MySQL datasource and auto-loading off unless a test overrides it.
 * Tests call start, add their own properties and run the builder, or fill in a builder themselves.
 * write puts DRL text into a file below a directory, creating missing parent directories first.
 */
package com.norrorio.fast.drools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;

/**
 * An application that has the library only through its auto-configuration.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class TestApplication {

    /**
     * Four key=value entries in the order driver, url, username, password; tests index into them,
     * so changing the order breaks them.
     */
    public static final String[] DATASOURCE = {
            "spring.datasource.driver-class-name=com.mysql.cj.jdbc.Driver",
            "spring.datasource.url=jdbc:mysql://127.0.0.1:3306/fast_drools",
            "spring.datasource.username=fast",
            "spring.datasource.password=fast"};

    /** The application with the datasource, fast.drools.auto=false and these properties; later ones win. */
    public static SpringApplicationBuilder start(String... properties) {
        return new SpringApplicationBuilder(TestApplication.class)
                .properties(DATASOURCE).properties("fast.drools.auto=false").properties(properties);
    }

    public static void write(Path dir, String file, String drl) throws IOException {
        Path path = dir.resolve(file);
        // Files.write fails when the parent directory is missing, as it is for sub/named.drl.
        Files.createDirectories(path.getParent());
        // An existing file of the same name is overwritten, not appended to.
        Files.write(path, drl.getBytes(StandardCharsets.UTF_8));
    }
}
