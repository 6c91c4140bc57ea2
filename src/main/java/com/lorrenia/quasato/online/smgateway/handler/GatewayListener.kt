/*
 * Declares an empty interface with no members or supertypes.
 */
package com.lorrenia.quasato.online.smgateway.handler

interface GatewayListener
