package com.lorrenia.framework.loader.router;

import com.lorrenia.framework.state.module.RouteModule;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.rules.ExternalResource;

/**
 * Puts RouterManager's modules back as they were before the test: a test that registers a module of
 * its own under a module's name (such as "app") leaves the app's own module to the tests after it,
 * which share the JVM and its modules.
 */
public class RegisteredModules extends ExternalResource {

    private Map<String, RouteModule> before;

    @Override
    protected void before() {
        before = new HashMap<>(modules());
    }

    @Override
    protected void after() {
        modules().clear();
        modules().putAll(before);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, RouteModule> modules() {
        try {
            Field field = RouterManager.class.getDeclaredField("modules");
            field.setAccessible(true);
            return (Map<String, RouteModule>) field.get(RouterManager.INSTANCE);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
