package com.lorrenia.quasato.sing.subpage2

/**
 * The library home's tab picked again (LibrarySingFragment posts it; its tabs' pages,
 * SingSubpageFragment and SingSubpageFragment2, reload). tabName is matched against the current
 * tab's key, not its display name.
 */
class TabSwitchEvent(val tabName: String?, val forceRefresh: Boolean)
