/*
 * Starts a memcached process on a free loopback port, points memcached.servers at it, then checks
 * that CacheManager hands out a MemcachedClientImpl that stores, reads and removes entries and
 * serves CacheInterceptor. The property only counts if set before the JVM's first getCacheProvider
 * call, because the provider is chosen once and kept.
 */
package com.lanterex.common.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanterex.common.cache.ICacheProvider;
import com.lanterex.common.cache.interceptor.CacheInterceptorTest;
import com.lanterex.common.cache.vm.CacheManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against Debian's memcached binary, started here on a free loopback port.
 */
public class MemcachedClientImplTest {

	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; closing the socket frees it for memcached to
		// bind.
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		List<String> command = new ArrayList<String>();
		command.add("memcached");
		command.add("-l");
		command.add("127.0.0.1");
		command.add("-p");
		command.add(String.valueOf(port));
		// memcached will not start as root unless -u names the user to run as.
		if ("root".equals(System.getProperty("user.name"))) {
			command.add("-u");
			command.add("root");
		}
		server = new ProcessBuilder(command).inheritIO().start();
		// Tries up to 51 connections 100 ms apart, about five seconds in all, rethrowing the last
		// failure if none succeeds.
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (Exception e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		System.setProperty("memcached.servers", "127.0.0.1:" + port);
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Test
	public void putGetRemoveOnTheServerAndThroughTheInterceptor() throws Exception {
		ICacheProvider provider = CacheManager.getCacheProvider();
		assertTrue(provider instanceof MemcachedClientImpl);
		provider.put("key", "value");
		assertEquals("value", provider.get("key"));
		provider.remove("key");
		assertNull(provider.get("key"));

		// The second read comes from memcached, so the target runs once and the entry sits under
		// read_a.
		CacheInterceptorTest.CountingService target = new CacheInterceptorTest.CountingService();
		CacheInterceptorTest.Service service = CacheInterceptorTest.proxy(target);
		assertEquals("read:a:1", service.read("a"));
		assertEquals("read:a:1", service.read("a"));
		assertEquals(1, target.calls);
		assertEquals("read:a:1", provider.get("read_a"));
	}
}
