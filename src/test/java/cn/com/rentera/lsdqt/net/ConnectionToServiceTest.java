/*
 * Checks ConnectionToService end to end against the stub service. A Handler on the main looper
 * copies the message it gets into a Reply, and StubService.await pumps that looper until what
 * leaves -1. The second test needs a different address. Because the address is fixed per class
 * loader, it loads a private copy of ConnectionToService through FreshLoader while the property
 * briefly points at a closed port.
 */
package cn.com.rentera.lsdqt.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.rentera.lsdqt.StubService;
import cn.com.rentera.lsdqt.other.ParseMessage;

@RunWith(RobolectricTestRunner.class)
public class ConnectionToServiceTest {

	/** What the handler got: what, arg1, obj. */
	static class Reply {
		/**
		 * -1 means no message yet. await stops as soon as handleMessage overwrites it with the
		 * message's what.
		 */
		int what = -1;
		int arg1;
		Object obj;
	}

	@Before
	public void startService() {
		StubService.start();
	}

	static Handler handler(final Reply reply) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply.what = msg.what;
				reply.arg1 = msg.arg1;
				reply.obj = msg.obj;
			}
		};
	}

	/**
	 * Loads ConnectionToService and its thread class anew from the class path, so that they read
	 * the address property anew; everything else comes from the test's own class loader.
	 */
	static class FreshLoader extends ClassLoader {
		FreshLoader(ClassLoader parent) {
			super(parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// The prefix match also catches nested classes named ConnectionToService$..., which
			// must come from the same loader as the outer class. Every other name goes to the
			// parent, so Handler, Context and Connection stay the test's own types.
			if (!name.startsWith(ConnectionToService.class.getName()))
				return super.loadClass(name, resolve);
			synchronized (getClassLoadingLock(name)) {
				Class<?> c = findLoadedClass(name);
				if (c == null) {
					try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
						byte[] b = in.readAllBytes();
						// Defining the class in this loader, not the parent, gives the copy its
						// own static state, so it reads the address property again.
						c = defineClass(name, b, 0, b.length);
					} catch (IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
				return c;
			}
		}
	}

	/** ActiveRuleActivity, SignActivity and HomePageActivity ask GetUserConfig with no json. */
	@Test
	public void getUserConfigReachesTheService() {
		Reply reply = new Reply();
		ConnectionToService con = new ConnectionToService(RuntimeEnvironment.getApplication(), handler(reply));
		// The third argument comes back as arg1 of the reply, as the assertion below checks.
		con.setInfo("GetUserConfig", "", 2);
		con.getMessageFromService(false, null, null);
		StubService.await(() -> reply.what != -1);
		assertEquals(Connection.INTSECUCESS, reply.what);
		assertEquals(2, reply.arg1);
		String text = reply.obj.toString();
		assertEquals("successful", ParseMessage.parseLogin(text).get("state"));
		HashMap<String, Object> config = ParseMessage.ParseMsgToMap(text);
		assertTrue(config.get("activity_rule").toString().contains("签到活动规则"));
		assertTrue(config.get("disclaimer").toString().contains("免责声明"));
	}

	/**
	 * An address where nothing listens. The address of ConnectionToService is fixed per class loader,
	 * so a ConnectionToService loaded anew reads it while the property names that address for a
	 * moment; the property is then set back to the service replacement's address.
	 */
	@Test
	public void nothingListeningGivesConnectTimeout() throws Exception {
		String url = StubService.start();
		int port;
		// Binding port 0 and closing the socket at once gives a port that was free a moment ago
		// and most likely has no listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Class<?> c;
		// The property must name the closed port while Class.forName loads and initialises the
		// copy, because that is when the copy reads the address. The finally restores the stub
		// address even if loading fails, so later code keeps using the service.
		System.setProperty(StubService.PROPERTY, "http://127.0.0.1:" + port + "/AppDataSource/interface.asmx");
		try {
			c = Class.forName(ConnectionToService.class.getName(), true, new FreshLoader(getClass().getClassLoader()));
		} finally {
			System.setProperty(StubService.PROPERTY, url);
		}
		// This shows the copy is a distinct class. Had the parent supplied it, the old address
		// would still be in use.
		assertNotSame(ConnectionToService.class, c);
		Reply reply = new Reply();
		// Reflection is needed because the copy is not the ConnectionToService type this test was
		// compiled against. Context and Handler come from the parent, so the same arguments fit.
		Object con = c.getConstructor(Context.class, Handler.class).newInstance(RuntimeEnvironment.getApplication(), handler(reply));
		c.getMethod("setInfo", String.class, String.class, int.class).invoke(con, "GetUserConfig", "", 2);
		c.getMethod("getMessageFromService", boolean.class, String.class, String.class).invoke(con, false, null, null);
		StubService.await(() -> reply.what != -1);
		assertEquals(Connection.INTCONNECTTIMEOUT, reply.what);
		assertEquals(2, reply.arg1);
	}
}
