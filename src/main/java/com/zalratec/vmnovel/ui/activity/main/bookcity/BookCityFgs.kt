package com.zalratec.vmnovel.ui.activity.main.bookcity

import com.zalratec.vmnovel.ui.activity.main.NameFg

class BookCityFg : NameFg()
class BookCityDefaultFg : NameFg()
class BookCityStyleBFg : NameFg()
class BookCityStyleCFg : NameFg()
class BookCityStyleDFg : NameFg()
class BookCityVoiceFg : NameFg()
