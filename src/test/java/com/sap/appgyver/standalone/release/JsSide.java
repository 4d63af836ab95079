/*
 * Lets JVM tests drive the app's native modules the way JavaScript would. The constructor resumes
 * a BridgeReactContext with the given activity, then reads MainApplication's React host packages
 * through reflection and builds one registry of their modules on that context. call finds a
 * @ReactMethod by name on a registered module and invokes it. Events the modules emit come back
 * through the context's JavaScript module proxies into events. activityResult routes a finished
 * activity's result through the same context to the modules' listeners.
 */
package com.sap.appgyver.standalone.release;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.react.NativeModuleRegistryBuilder;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The JavaScript side of the app, which cannot run here (React Native's engine is native): it builds
 * React Native's module registry from MainApplication's React host as the bridge does, with a React
 * context whose current activity is the given running activity, calls the modules' methods as the
 * bridge does for JavaScript, hands them promises that print what they receive, and records the
 * events the modules emit to JavaScript.
 */
public final class JsSide {
    /**
     * Shared by the registry, activityResult and the tests, which also call onActivityResult and
     * onHostDestroy on it directly.
     */
    public final BridgeReactContext context;
    public final NativeModuleRegistry modules;
    /** Events sent to JavaScript's RCTDeviceEventEmitter, as "name data". */
    public final List<String> events = new ArrayList<>();

    public JsSide(Activity currentActivity) throws Exception {
        MainApplication app = (MainApplication) currentActivity.getApplication();
        // Every JavaScript module the natives ask for is a proxy of that interface, so nothing is
        // sent to an engine; each call is printed and recorded.
        context = new BridgeReactContext(app) {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends JavaScriptModule> T getJSModule(Class<T> js) {
                return (T) Proxy.newProxyInstance(js.getClassLoader(), new Class<?>[] {js}, (proxy, method, args) -> {
                    // Expects at least two arguments, as an emit of name and data passes; for
                    // example emit("x", 1) records "x 1", and null data records "x null".
                    String event = args[0] + " " + args[1];
                    System.out.println("JS <- " + js.getSimpleName() + "." + method.getName() + " " + event);
                    events.add(event);
                    // null is the result of every proxied call, which suits the void emit methods.
                    return null;
                });
            }
        };
        // Must come before the modules are created and called: it makes the activity current, and
        // without a current activity modules that start screens reject, as
        // promisesWithoutSignInOrCurrentActivity shows after onHostDestroy.
        context.onHostResume(currentActivity);
        NativeModuleRegistryBuilder registry = new NativeModuleRegistryBuilder(context, null);
        // Packages are processed in the order the host lists them.
        for (ReactPackage reactPackage : packages(app.getReactNativeHost())) {
            registry.processPackage(reactPackage);
        }
        // The registry is fixed here; packages the host would list later are not seen.
        modules = registry.build();
    }

    /**
     * Hands the result of an activity that the current activity started for a result to the modules,
     * as React Native's activity does (ReactActivity, ReactInstanceManager.onActivityResult, the context's listeners).
     */
    public void activityResult(ShadowActivity.IntentForResult started, Activity finished) {
        // The request code comes from the recorded start, and the result code and intent come from
        // the finished activity's shadow, so the activity must have set its result before this is
        // called.
        context.onActivityResult(context.getCurrentActivity(), started.requestCode,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The host's packages, as ReactNativeHost hands them to the ReactInstanceManager (getPackages is protected). */
    @SuppressWarnings("unchecked")
    public static List<ReactPackage> packages(ReactNativeHost host) throws Exception {
        // Looked up on ReactNativeHost itself, not on the host's class; invoke still dispatches to
        // the app's override.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        // getPackages is protected and this class is in another package, so access has to be
        // forced.
        getPackages.setAccessible(true);
        return (List<ReactPackage>) getPackages.invoke(host);
    }

    /** Calls a module's @ReactMethod by name, as the bridge does (whatever the method's Java visibility). */
    public void call(String module, String method, Object... args) throws Exception {
        NativeModule target = modules.getModule(module);
        // Only methods declared on the module's concrete class are searched, so an inherited
        // @ReactMethod is not found; the first method with the name wins, and getDeclaredMethods
        // gives no order, so overloads are not told apart.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
                m.setAccessible(true);
                // args must match the method's parameters in number and type, including a trailing
                // Promise for promise methods; an exception thrown by the method arrives wrapped
                // in InvocationTargetException.
                m.invoke(target, args);
                return;
            }
        }
        // Reached when no annotated method of the module has that name.
        throw new NoSuchMethodException(module + "." + method);
    }

    /** A promise that prints and keeps what it is given. */
    public static final class JsPromise implements Promise {
        private final String name;
        /**
         * Fields are volatile because modules may settle a promise on a background thread while
         * the test thread polls settled through waitFor.
         */
        public volatile boolean settled;
        public volatile Object value;
        public volatile String code;
        public volatile String message;

        public JsPromise(String name) {
            this.name = name;
        }

        @Override public void resolve(Object value) {
            this.value = value;
            // value is written before settled, so a reader that sees settled true also sees the
            // value.
            settled = true;
            System.out.println(name + " resolved: " + value);
        }

        @Override public void reject(String code, String message, Throwable error, WritableMap userInfo) {
            this.code = code;
            // Explicit message first, then the error's message (String.valueOf turns a null
            // message into "null"), else null; for example reject("E", null, new
            // Exception("boom"), null) keeps "boom".
            this.message = message != null ? message : error != null ? String.valueOf(error.getMessage()) : null;
            settled = true;
            System.out.println(name + " rejected: " + code + " " + this.message);
        }

        /**
         * Every overload funnels into the four-argument form, so recording and printing stay in
         * one place; those without a code use "E_UNKNOWN".
         */
        @Override public void reject(String code, String message) { reject(code, message, null, null); }
        @Override public void reject(String code, Throwable error) { reject(code, null, error, null); }
        @Override public void reject(String code, String message, Throwable error) { reject(code, message, error, null); }
        @Override public void reject(Throwable error) { reject("E_UNKNOWN", null, error, null); }
        @Override public void reject(Throwable error, WritableMap userInfo) { reject("E_UNKNOWN", null, error, userInfo); }
        @Override public void reject(String code, WritableMap userInfo) { reject(code, null, null, userInfo); }
        @Override public void reject(String code, Throwable error, WritableMap userInfo) { reject(code, null, error, userInfo); }
        @Override public void reject(String code, String message, WritableMap userInfo) { reject(code, message, null, userInfo); }
        @Override public void reject(String message) { reject("E_UNKNOWN", message, null, null); }
    }
}
