/*
 * Checks that Configuration reads users from user_config.xml and builds an Authenticator for a
 * matching id. By default the file comes from the class path; the user.config system property can
 * name a folder to read it from instead.
 */
package com.fs.dev.flow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ConfigurationTest {

    private static Configuration configuration() {
        return new Configuration("user", "user_config.xml", "user.config");
    }

    @Test
    public void theClientFileOnTheClassPathGivesTheMatchingAuthenticator() {
        Authenticator user = configuration().getAuthenticator("wfuser");
        assertEquals("secret", user.getPassword());
        Map map = new HashMap();
        user.assign(map);
        // assign puts the user's id, password and three branch values into the map under WS_ keys.
        assertEquals("wfuser|secret|HQ|001|009", map.get("WS_USER") + "|" + map.get("WS_PASSWORD") + "|"
                + map.get("WS_USERBRANCH") + "|" + map.get("WS_FROMBRANCH") + "|" + map.get("WS_TOBRANCH"));
        // A known user without a password gives "", while an unknown id gives no Authenticator at
        // all.
        assertEquals("", configuration().getAuthenticator("guest").getPassword());
        assertNull(configuration().getAuthenticator("nobody"));
    }

    @Test
    public void theSystemPropertyNamesTheFolderToReadFrom() throws Exception {
        File folder = Files.createTempDirectory("config").toFile();
        Files.write(new File(folder, "user_config.xml").toPath(),
                "<users><user><id>wfuser</id><password>other</password></user></users>".getBytes("UTF-8"));
        // Each configuration() call builds a new Configuration, so the property set here is read;
        // it is cleared in finally so that later tests use the class-path file again.
        System.setProperty("user.config", folder.getPath());
        try {
            assertEquals("other", configuration().getAuthenticator("wfuser").getPassword());
        } finally {
            System.clearProperty("user.config");
        }
    }
}
