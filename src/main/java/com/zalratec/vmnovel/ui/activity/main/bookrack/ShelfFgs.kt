package com.zalratec.vmnovel.ui.activity.main.bookrack

import com.zalratec.vmnovel.ui.activity.main.NameFg

class ShelfGridFg : NameFg()
class ShelfListFg : NameFg()
class ShelfExtraFg : NameFg()
class ShelfDefaultFg : NameFg()
