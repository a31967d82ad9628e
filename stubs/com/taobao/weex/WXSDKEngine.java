/*
 * Stand-in for the Weex SDK (a host program, not served here): keeps the registered modules and
 * components, and does the JS bridge's part — it calls a module's @JSMethod by name with the
 * arguments JS passes, and sets a component's attributes through its @WXComponentProp setters.
 */
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> components = new HashMap<>();

    public static void registerModule(String name, Class<? extends WXModule> moduleClass) {
        modules.put(name, moduleClass);
    }

    public static void registerComponent(String name, Class<? extends WXComponent> componentClass) {
        components.put(name, componentClass);
    }

    /**
     * Runs module.method(args) on a new module instance, on the main thread when the method asks
     * for the UI thread.
     */
    public static void callModuleMethod(WXSDKInstance instance, String module, String method, Object... args)
            throws ReflectiveOperationException {
        // A new module object is made for every call, unlike Weex, which keeps one module object
        // per page instance, so a field a module sets here does not survive to the next call.
        WXModule target = modules.get(module).getDeclaredConstructor().newInstance();
        target.mWXSDKInstance = instance;
        for (Method m : target.getClass().getMethods()) {
            JSMethod jsMethod = m.getAnnotation(JSMethod.class);
            if (jsMethod != null && m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                Runnable call = () -> {
                    try {
                        m.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                };
                if (jsMethod.uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
                    new Handler(Looper.getMainLooper()).post(call);
                } else {
                    call.run();
                }
                return;
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    /**
     * Creates a registered component and applies the attributes JS gave it.
     */
    public static WXComponent createComponent(WXSDKInstance instance, String type, Map<String, Object> attrs)
            throws ReflectiveOperationException {
        WXComponent component = components.get(type)
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(instance, null, new BasicComponentData(type + "-1", type));
        for (Method m : component.getClass().getMethods()) {
            WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
            if (prop != null && attrs.containsKey(prop.name())) {
                Object value = attrs.get(prop.name());
                Class<?> type0 = m.getParameterTypes()[0];
                // Only an int setter gets a converted value and every other parameter type is
                // handed a String, unlike Weex, which converts the value to the setter's declared
                // type.
                m.invoke(component, type0 == int.class ? Integer.valueOf(String.valueOf(value)) : String.valueOf(value));
            }
        }
        return component;
    }
}
