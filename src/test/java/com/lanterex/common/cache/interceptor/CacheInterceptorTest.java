/*
 * Wraps a CountingService in a Spring proxy carrying CacheInterceptor and uses its call counter,
 * and the entries left in the provider, to check how @Cache and @Caches build keys from arguments
 * and fields, read through, remove entries, and leave a method uncached when no key can be built
 * or develop mode is on.
 */
package com.lanterex.common.cache.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanterex.common.cache.ICacheProvider;
import com.lanterex.common.cache.annotation.Cache;
import com.lanterex.common.cache.annotation.Caches;
import com.lanterex.common.cache.vm.CacheManager;

import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;

public class CacheInterceptorTest {

	public static class Person {
		private String name;

		public Person(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			// Keys built from ${n} use this text, so Person("ann") contributes #ann.
			return "#" + name;
		}
	}

	public interface Service {
		@Cache(keyPrefix = "read_", keyValue = "${0}")
		String read(String id);

		@Cache(mode = Cache.Mode.REMOVE, keyPrefix = "read_", keyValue = "${0}")
		String refresh(String id);

		/**
		 * With ann and bob the key is find_id#ann/bob/ann: ${0} is the first argument's text,
		 * ${1:name} the second argument's name field, and ${name} without an index the first
		 * argument's name field.
		 */
		@Cache(keyPrefix = "find_", keyValue = "id${0}/${1:name}/${name}")
		String find(Person first, Person second);

		/**
		 * An empty keyValue makes the argument itself the key, with no prefix:
		 * byArgument("blank-key") is stored under blank-key.
		 */
		@Cache(keyValue = "")
		String byArgument(String id);

		@Cache(keyValue = "${0")
		String unclosed(String id);

		/**
		 * read_d is removed, saved_d gets the result, and cacheObject = 1 stores the second
		 * argument, so save("d", "value") leaves arg_d = value; the ${2} entry, past both
		 * arguments, stops neither the method nor the entry after it.
		 */
		@Caches(caches = {
				@Cache(mode = Cache.Mode.REMOVE, keyPrefix = "read_", keyValue = "${0}"),
				@Cache(keyPrefix = "saved_", keyValue = "${0}"),
				@Cache(keyPrefix = "bad_", keyValue = "${2}"),
				@Cache(keyPrefix = "arg_", keyValue = "${0}", cacheObject = 1) })
		String save(String id, String value);

		String plain(String id);
	}

	public static class CountingService implements Service {
		public int calls;

		/**
		 * Puts the running count into each result, so a repeated count shows the value came from
		 * the cache.
		 */
		private String call(String name, Object id) {
			return name + ":" + id + ":" + (++calls);
		}

		public String read(String id) {
			return call("read", id);
		}

		public String refresh(String id) {
			return call("refresh", id);
		}

		public String find(Person first, Person second) {
			return call("find", first);
		}

		public String byArgument(String id) {
			return call("byArgument", id);
		}

		public String unclosed(String id) {
			return call("unclosed", id);
		}

		public String save(String id, String value) {
			return call("save", id);
		}

		public String plain(String id) {
			return call("plain", id);
		}
	}

	public static Service proxy(Service target) {
		ProxyFactory factory = new ProxyFactory(target);
		factory.addAdvice(new CacheInterceptor());
		return (Service) factory.getProxy();
	}

	/**
	 * JUnit makes a fresh instance per test, so the count restarts at zero, but the provider is
	 * shared across the JVM, which is why each test uses its own key letter.
	 */
	private final CountingService target = new CountingService();
	private final Service service = proxy(target);
	private final ICacheProvider provider = CacheManager.getCacheProvider();

	@Test
	public void cacheModeReadsThrough() throws Exception {
		assertEquals("read:a:1", service.read("a"));
		assertEquals("read:a:1", service.read("a"));
		assertEquals(1, target.calls);
		assertEquals("read:a:1", provider.get("read_a"));
	}

	@Test
	public void removeModeRunsTheMethodThenRemovesTheEntry() throws Exception {
		service.read("b");
		// REMOVE mode still runs the method, counted as call 2, before dropping read_b.
		assertEquals("refresh:b:2", service.refresh("b"));
		assertEquals(2, target.calls);
		assertNull(provider.get("read_b"));
		assertEquals("read:b:3", service.read("b"));
	}

	@Test
	public void keysComeFromTextArgumentsAndFields() throws Exception {
		service.find(new Person("ann"), new Person("bob"));
		assertEquals("find:#ann:1", provider.get("find_id#ann/bob/ann"));
		service.byArgument("blank-key");
		assertEquals("byArgument:blank-key:2", provider.get("blank-key"));
	}

	@Test
	public void keyThatCannotBeBuiltRunsUncached() {
		// With a null first argument no key is built, so each call reaches the target; an unclosed
		// ${ in keyValue does the same.
		assertEquals("find:null:1", service.find(null, new Person("bob")));
		assertEquals("find:null:2", service.find(null, new Person("bob")));
		assertEquals("unclosed:c:3", service.unclosed("c"));
		assertEquals("unclosed:c:4", service.unclosed("c"));
	}

	@Test
	public void cachesRunTheMethodOnceThenEachEntryInOrder() throws Exception {
		service.read("d");
		assertEquals("save:d:2", service.save("d", "value"));
		assertEquals(2, target.calls);
		assertNull(provider.get("read_d"));
		assertEquals("save:d:2", provider.get("saved_d"));
		assertEquals("value", provider.get("arg_d"));
	}

	@Test
	public void developModeAndPlainMethodsAreOnlyCalled() throws Exception {
		// Cleared in finally so caching stays on for the rest of the JVM.
		System.setProperty("develop.mode", "true");
		try {
			service.read("e");
			service.read("e");
		} finally {
			System.clearProperty("develop.mode");
		}
		assertEquals(2, target.calls);
		assertNull(provider.get("read_e"));
		assertEquals("plain:e:3", service.plain("e"));
	}
}
