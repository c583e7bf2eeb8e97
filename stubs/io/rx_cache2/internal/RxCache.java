// Stand-in for RxCache (io.rx_cache2), which no registry serves: builds the provider interface as a
// pass-through proxy. Each provider method returns its first argument, the loader Observable, so
// every call reaches the network; nothing is cached, persisted or evicted.
package io.rx_cache2.internal;

import io.reactivex.Observable;
import io.victoralbertos.jolyglot.JolyglotGenerics;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class RxCache {
    private RxCache() {
    }

    @SuppressWarnings("unchecked")
    public <T> T using(final Class<T> classProviders) {
        return (T) Proxy.newProxyInstance(classProviders.getClassLoader(), new Class<?>[]{classProviders},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return objectMethod(proxy, method, args);
                    }
                    if (args != null) {
                        for (Object arg : args) {
                            if (arg instanceof Observable) return arg;
                        }
                    }
                    throw new IllegalArgumentException(method.getName() + " needs an Observable loader argument");
                });
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "RxCache pass-through proxy";
        }
    }

    public static class Builder {
        public RxCache persistence(File cacheDirectory, JolyglotGenerics jolyglot) {
            if (cacheDirectory == null) throw new IllegalArgumentException("cacheDirectory can not be null");
            if (jolyglot == null) throw new IllegalArgumentException("JolyglotGenerics can not be null");
            return new RxCache();
        }
    }
}
