package com.zalratec.vmnovel.ui.activity.main.rank

import com.zalratec.vmnovel.ui.activity.main.NameFg

class Rank4Fg : NameFg()
class RankDefaultFg : NameFg()
class RankVoteFg : NameFg()
class RankSecondFg : NameFg()
class RankThirdFg : NameFg()
class RankFirstFg : NameFg()
