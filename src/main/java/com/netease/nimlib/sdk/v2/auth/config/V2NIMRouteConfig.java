/*
 * Holds a routing switch and a routing environment string, both final, so a created instance never
 * changes. Instances come from the public two-argument constructor or from the nested builder,
 * whose values start at routing on and no environment. The class is Serializable, and toString
 * prints both fields.
 */
package com.netease.nimlib.sdk.v2.auth.config;

import java.io.Serializable;

/**
 * 路由配置
 */
public class V2NIMRouteConfig implements Serializable {
    /**
     * Shared default, so the private constructor and the builder both start with routing switched
     * on.
     */
    private static final boolean DEFAULT_ROUTE_ENABLED = true;
    private final boolean routeEnabled;
    private final String routeEnvironment;

    private V2NIMRouteConfig() {
        // Delegates to the main constructor, leaving the environment null.
        this(DEFAULT_ROUTE_ENABLED, null);
    }

    /**
     * 获取路由环境
     */
    public String getRouteEnvironment() {
        return routeEnvironment;
    }

    /**
     * 是否开启路由，默认为true
     */
    public boolean isRouteEnabled() {
        return routeEnabled;
    }

    @Override
    public String toString() {
        return "V2NIMRouteConfig{" +
                "routeEnabled=" + routeEnabled +
                ", routeEnvironment='" + routeEnvironment + '\'' +
                '}';
    }

    public V2NIMRouteConfig(boolean routeEnabled, final String routeEnvironment) {
        this.routeEnabled = routeEnabled;
        this.routeEnvironment = routeEnvironment;
    }

    /**
     * Holds mutable values until build is called. Each with-method returns the same builder for
     * chaining, and build can be called repeatedly to produce separate configs from the current
     * values.
     */
    public static final class V2NIMRouteConfigBuilder {
        private boolean routeEnabled = DEFAULT_ROUTE_ENABLED;
        private String routeEnvironment;

        private V2NIMRouteConfigBuilder() {
        }

        public static V2NIMRouteConfigBuilder builder() {
            return new V2NIMRouteConfigBuilder();
        }

        public V2NIMRouteConfig build() {
            // Copies the builder's current values into a new config, so later with-calls do not
            // affect configs already built.
            return new V2NIMRouteConfig(routeEnabled, routeEnvironment);
        }

        public V2NIMRouteConfigBuilder withRouteEnabled(boolean routeEnabled) {
            this.routeEnabled = routeEnabled;
            return this;
        }

        public V2NIMRouteConfigBuilder withRouteEnvironment(final String routeEnvironment) {
            this.routeEnvironment = routeEnvironment;
            return this;
        }
    }
}
