package com.lorrenia.quasato.bean;

/** Posted each time an activity is started through the application context. */
public class StartActByAppContextEvent {
}
