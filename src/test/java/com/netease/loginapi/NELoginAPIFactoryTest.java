/*
 * Robolectric tests that drive NELoginAPIFactory through create, capability setup and destroy, its
 * argument checks, a failing re-create, the device id kept in shared preferences and the httpdns
 * switch. Results are read back through URSdkInstance, SdkProcess, HandlerRegistry and the httpdns
 * singleton. Each test uses its own product name, because instances are looked up by product. One
 * RSA key pair, made once for the class, serves as the valid server public key and client private
 * key.
 */
package com.netease.loginapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.httpdns.HttpDnsService;
import com.netease.loginapi.expose.SDKInitException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class NELoginAPIFactoryTest {

    /**
     * PK and SK are the Base64 forms of the standard encodings Java gives RSA keys, X.509 for the
     * public key and PKCS#8 for the private one; the static block makes them once and every test
     * shares them.
     */
    private static final String PK;
    private static final String SK;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            PK = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
            SK = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        } catch (Exception e) {
            // A failure here makes class initialisation fail, so no test in the class runs.
            throw new RuntimeException(e);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a config that sets only the product and the two keys; tests pass null or "" here to
     * reach the factory's checks.
     */
    private static NEConfig config(String product, String pk, String sk) {
        return new NEConfig.NEConfigBuilder().product(product).ursServerPublicKey(pk).ursClientPrivateKey(sk).build();
    }

    /**
     * A capability that records the env it was set up with and whether release ran. With
     * failRelease set, release throws, which shows that destroy still releases the others.
     */
    private static class Cap implements URSdkCapability {
        final String name;
        final boolean failRelease;
        URSdkEnv env;
        boolean released;

        Cap(String name, boolean failRelease) {
            this.name = name;
            this.failRelease = failRelease;
        }

        public void setup(URSdkEnv env) {
            this.env = env;
        }

        public String getName() {
            return name;
        }

        public void release() throws URSCapabilityException {
            // This is set before the throw, so the test can see that release was called even on
            // the failing capability.
            released = true;
            if (failRelease) {
                throw new URSCapabilityException();
            }
        }
    }

    @Test
    public void createSetupDestroy() throws Exception {
        NEConfig config = config("flow", PK, SK);
        NELoginAPIFactory.createAPI(app, false, config);
        URSdkInstance ins = URSdkInstance.get("flow");
        assertSame(config, ins.config);
        assertNotNull(ins.keyManager);
        assertFalse(ins.released);
        SdkWorker worker = SdkProcess.getWorker("flow");
        assertTrue(worker.running);

        Cap failing = new Cap("a", true);
        Cap plain = new Cap("b", false);
        NELoginAPIFactory.setup("flow", failing);
        NELoginAPIFactory.setup("flow", plain);
        // A null capability is passed too; the test only needs setup to return without throwing.
        NELoginAPIFactory.setup("flow", null);
        // The env handed to setup carries the same application that was given to createAPI.
        assertSame(app, failing.env.context);
        assertSame(plain, NELoginAPIFactory.getCapability("flow", "b"));

        // A one-element array lets the lambda flip the flag. The post stays queued because the
        // main looper is not run until the end of the test.
        boolean[] ran = {false};
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> ran[0] = true);
        // Registering the handler lets destroy reach it. The test expects destroy to empty the
        // registry and drop the queued post; the idle of the main looper at the end confirms this
        // by not running the post.
        HandlerRegistry.handlers.add(new HandlerRegistry.HandlerRef(handler));

        NELoginAPIFactory.destroy("flow");
        // A failing release does not stop the others.
        assertTrue(failing.released && plain.released);
        assertTrue(ins.released);
        assertFalse(worker.running);
        // Waits up to 5 seconds for the worker thread to end before asserting that it is no longer
        // alive.
        worker.join(5000);
        assertFalse(worker.isAlive());
        // The worker's queue still holds the stop command that destroy sent.
        assertTrue(worker.messageQueue.peek().contains("CMD_STOP"));
        assertTrue(HandlerRegistry.handlers.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ran[0]);
    }

    /**
     * Returns the SDKInitException message from createAPI, or fails the test; the return after
     * fail is only there for the compiler.
     */
    private String failure(Context context, NEConfig config) {
        try {
            NELoginAPIFactory.createAPI(context, false, config);
        } catch (SDKInitException e) {
            return e.getMessage();
        }
        fail("no SDKInitException");
        return null;
    }

    @Test
    public void checksArguments() {
        assertEquals("无法创建SDK[NEConfig为空]", failure(app, null));
        // An empty product gets the same message as a null config.
        assertEquals("无法创建SDK[NEConfig为空]", failure(app, config("", PK, SK)));
        assertEquals("无法创建SDK[Context为空]", failure(null, config("noctx", PK, SK)));
        // With a null client private key, the message lists the product and both keys, and the
        // missing key shows as null.
        assertEquals("无法创建SDK[关键参数为空 product:nokey, serverPubKey:" + PK + ", clientPrivateKey:null",
            failure(app, config("nokey", PK, null)));
        // Checks fail before the config is taken.
        assertNull(URSdkInstance.get("noctx").config);
        assertNull(URSdkInstance.get("nokey").config);
        // destroy after a failed create
        NELoginAPIFactory.destroy("noctx");
    }

    @Test
    public void badPublicKeyKeepsReleased() throws Exception {
        // Creating and destroying first leaves a released instance under "bad", so the failing
        // create below starts from that state.
        NELoginAPIFactory.createAPI(app, false, config("bad", PK, SK));
        NELoginAPIFactory.destroy("bad");
        try {
            // This public key is expected to be rejected during init, and the failure comes back
            // with a cause attached.
            NELoginAPIFactory.createAPI(app, false, config("bad", "bm90IGEga2V5", SK));
            fail("no SDKInitException");
        } catch (SDKInitException e) {
            assertTrue(e.getMessage().startsWith("Sdk init failed:"));
            assertNotNull(e.getCause());
        }
        // The failed create leaves the instance released rather than half set up.
        assertTrue(URSdkInstance.get("bad").released);
    }

    @Test
    public void builderOverloadLoadsStoredDeviceId() throws Exception {
        NEConfig first = config("dev", PK, SK);
        // The device id is set on the field directly, because the config helper leaves it unset.
        first.deviceId = "device-42";
        NELoginAPIFactory.createAPI(app, false, first);
        String stored = app.getSharedPreferences("ursdk_dev", Context.MODE_PRIVATE).getString("deviceId", null);
        assertNotNull(stored);
        // The value saved under "deviceId" is not the plain id, so the id is transformed before it
        // is written.
        assertFalse(stored.contains("device-42"));

        // This overload takes only the product and the keys. The assertions show that it loads the
        // rest of the config, including the device id, from what the earlier create saved.
        NELoginAPIFactory.createAPI(app, "dev", PK, SK);
        NEConfig loaded = URSdkInstance.get("dev").config;
        assertEquals(PK, loaded.getURSServerPublicKey());
        assertEquals("device-42", loaded.getDeviceId());

        // Creating again with a config that has no device id clears it both from the loaded config
        // and from the preferences.
        NELoginAPIFactory.createAPI(app, false, config("dev", PK, SK));
        assertNull(URSdkInstance.get("dev").config.getDeviceId());
        assertFalse(app.getSharedPreferences("ursdk_dev", Context.MODE_PRIVATE).contains("deviceId"));
    }

    @Test
    public void httpDnsOn() throws Exception {
        // Seeds the cache so the test can see createAPI clear it.
        HttpDnsService.getInstance().cache.put("host", "10.0.0.1");
        // Enabled per product before createAPI, which then initialises the httpdns service with
        // the application and clears its cache.
        NELoginAPIFactory.setHttpDnsEnable("dns", true);
        NELoginAPIFactory.createAPI(app, false, config("dns", PK, SK));
        assertSame(app, HttpDnsService.getInstance().context);
        assertTrue(HttpDnsService.getInstance().cache.isEmpty());
    }
}
