/*
 * Checks how HostBean turns a host-list reply into normalized base URLs, and how it normalizes a
 * single host.
 */
package com.pelbelia.common.bean;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostBeanTest {

    /**
     * A leading BOM and outer spaces are tolerated, and non-http schemes and the literal null are
     * dropped. Each host gains a trailing slash, and a host repeated after normalization is
     * skipped.
     */
    @Test
    public void arrayKeepsOrderSkipsInvalidAndDuplicates() {
        assertEquals(Arrays.asList("https://a.example/", "http://b.example:9999/"),
                HostBean.parseHostList("\uFEFF [\"https://a.example\", \"ftp://x\", \"null\", \"https://a.example/\", \" http://b.example:9999 \"]"));
    }

    /**
     * An object yields api_url first, then back_api_url. The backup is dropped when it normalizes
     * to the same host as the main one.
     */
    @Test
    public void objectGivesMainThenBackup() {
        assertEquals(Arrays.asList("https://api.example/", "http://203.0.113.10:9999/"),
                HostBean.parseHostList("{\"back_api_url\":\"http://203.0.113.10:9999/\",\"api_url\":\"https://api.example\"}"));
        assertEquals(Collections.singletonList("https://api.example/"),
                HostBean.parseHostList("{\"api_url\":\"https://api.example/\",\"back_api_url\":\"https://api.example\"}"));
    }

    /**
     * Null, a bare string and truncated JSON all give an empty list rather than an exception.
     */
    @Test
    public void otherOrBrokenInputGivesEmptyList() {
        assertEquals(Collections.emptyList(), HostBean.parseHostList(null));
        assertEquals(Collections.emptyList(), HostBean.parseHostList("https://api.example/"));
        assertEquals(Collections.emptyList(), HostBean.parseHostList("[\"https://a.example/\", {broken"));
    }

    /**
     * Letter case is kept as given. NULL, null and a host without a scheme all give an empty
     * string.
     */
    @Test
    public void normalizeHostChecksSchemeAndAddsSlash() {
        assertEquals("HTTPS://Api.example/", HostBean.normalizeHost(" HTTPS://Api.example "));
        assertEquals("", HostBean.normalizeHost("NULL"));
        assertEquals("", HostBean.normalizeHost("api.example/"));
        assertEquals("", HostBean.normalizeHost(null));
    }
}
