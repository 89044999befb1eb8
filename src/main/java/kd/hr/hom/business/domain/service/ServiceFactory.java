/*
 * Hands out the implementation of a domain or application service interface of the onboarding
 * module. An interface kd.hr.hom.business.<layer>.service.<area>.IName is served by
 * kd.hr.hom.business.<layer>.service.impl.<area>.NameImpl (or .Name when the implementation carries
 * no Impl suffix); one instance is kept per interface.
 */
package kd.hr.hom.business.domain.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description: 服务工厂
 */
public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    /**
     * @param type 服务接口
     * @return 接口的实现实例
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return (T) SERVICES.computeIfAbsent(type, ServiceFactory::create);
    }

    /**
     * @param name 策略服务名，即 kd.hr.hom.business.domain.service.impl.ssc 下实现类的类名
     * @return 该策略服务的实例
     */
    public static Object getService(String name) {
        try {
            return Class.forName(ServiceFactory.class.getPackage().getName() + ".impl.ssc." + name)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no service named " + name, e);
        }
    }

    private static Object create(Class<?> type) {
        String pkg = type.getPackage().getName();
        int at = pkg.lastIndexOf(".service.");
        String implPkg = pkg.substring(0, at) + ".service.impl." + pkg.substring(at + ".service.".length());
        String simple = type.getSimpleName().startsWith("I") ? type.getSimpleName().substring(1) : type.getSimpleName();
        for (String name : new String[]{implPkg + "." + simple + "Impl", implPkg + "." + simple}) {
            try {
                return Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // try the next naming
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + name, e);
            }
        }
        throw new IllegalArgumentException("no implementation of " + type.getName());
    }
}
