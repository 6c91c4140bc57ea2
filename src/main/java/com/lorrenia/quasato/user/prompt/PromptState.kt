/*
 * Empty marker posted sticky on RxBus by LoginPromptManager.reset.
 */
package com.lorrenia.quasato.user.prompt

class PromptState
