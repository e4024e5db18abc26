package cn.jiguang.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jiguang.connect.Endpoint;
import stub.DnsServer;

@RunWith(RobolectricTestRunner.class)
public class DnsCacheTest {

    private DnsServer resolver;

    @Before
    public void setUp() throws Exception {
        resolver = DnsServer.start("127.0.0.1", 53);
        System.setProperty("net.dns1", "127.0.0.1");
    }

    @After
    public void tearDown() {
        resolver.close();
        System.clearProperty("net.dns1");
    }

    @Test
    public void srvLookupAsksTheResolverAndReturnsItsTargets() {
        resolver.addSrv("_push._tcp.example.test", 1, 10, 7000, "s1.example.test");
        resolver.addSrv("_push._tcp.example.test", 2, 10, 7002, "127.0.0.1");

        LinkedHashSet<Endpoint> endpoints = DnsCache.resolveDns("_push._tcp.example.test");

        // Two records but one query, because both come back in the same SRV answer.
        assertEquals(1, resolver.queries());
        assertEquals(2, endpoints.size());
        // contains matches new Endpoint instances, so Endpoint equality rests on host and port.
        assertTrue(endpoints.contains(new Endpoint("s1.example.test", 7000)));
        assertTrue(endpoints.contains(new Endpoint("127.0.0.1", 7002)));
    }

    @Test
    public void unknownNameGivesNoEndpoints() {
        LinkedHashSet<Endpoint> endpoints = DnsCache.resolveDns("_push._tcp.nowhere.test");

        assertEquals(1, resolver.queries());
        assertTrue(endpoints.isEmpty());
    }
}
