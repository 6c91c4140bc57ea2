/*
 * Empty marker posted sticky on RxBus by LoginPromptManager's prompt timer.
 */
package com.lorrenia.quasato.user.prompt

class PromptConfig
