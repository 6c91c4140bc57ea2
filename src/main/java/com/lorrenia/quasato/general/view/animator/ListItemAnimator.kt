package com.lorrenia.quasato.general.view.animator

import androidx.recyclerview.widget.DefaultItemAnimator

/** The animation of a list's rows coming, going and moving (the room's online users). */
class ListItemAnimator : DefaultItemAnimator()
