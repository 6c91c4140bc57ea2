package com.lorrenia.zeldaplugin.provider

import android.util.Log
import com.quavarex.service.api.annotation.InitialTag
import com.quavarex.service.api.annotation.ServiceProvider

/**
 * Static service. Like singleton.<br>
 *
 * A service interface names its implementor class in its annotation.
 * The implementor is created by Service2.register() and returned by Service2.get().
 */
interface Service2 {

    companion object {
        private const val TAG = "IService"

        /**
         * Register a new service class.<br>
         *
         * There is three steps:<br>
         *
         * * Use Class.forName(), which asks the JVM to load the class name and returns a Class object to represent that class.
         * * Use newInstance(), to create a new instance of the class - similar to calling the new operator.
         * * Use invoke(), execute a method of an Object.
         */
        fun <T : Service2> register(clazz: Class<T>) {
            try {
                // A service interface without the ServiceProvider annotation is skipped silently.
                val annotation = clazz.getAnnotation(ServiceProvider::class.java) ?: return
                val implementorClazzName = annotation.implementation
                // An empty implementor name, or a service that is registered already, creates no
                // instance.
                if (implementorClazzName.isNotEmpty() && !ServiceRegistry.isRegistered(clazz.simpleName)) {
                    val implementorClass = Class.forName(implementorClazzName)
                        .newInstance() as T
                    // The first public method carrying InitialTag is invoked once, without arguments, on
                    // the new instance before it is stored.
                    clazz.methods.firstOrNull { it.getAnnotation(InitialTag::class.java) != null }?.invoke(
                        implementorClass
                    )
                    // Stored under the interface's simple name, the same key get() looks up.
                    ServiceRegistry.register(clazz.simpleName, implementorClass)
                }
            } catch (e: InstantiationException) {
                Log.e(TAG, e.message)
            } catch (e: IllegalAccessException) {
                Log.e(TAG, e.message)
            } catch (e: ClassNotFoundException) {
                Log.e(TAG, e.message)
            }
        }

        /**
         * Get a service implementor by a service class,
         */
        fun <T : Service2> get(clazz: Class<T>): T? {
            // Returns null, with an error log, when the service was never registered.
            val visitor = ServiceRegistry.get(clazz.simpleName)
            if (visitor == null) {
                Log.e(TAG, "${clazz.simpleName} Service must register!!!")
            }
            return visitor as T?
        }
    }
}
