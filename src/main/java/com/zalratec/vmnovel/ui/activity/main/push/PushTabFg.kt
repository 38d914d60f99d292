package com.zalratec.vmnovel.ui.activity.main.push

import com.zalratec.vmnovel.ui.activity.main.NameFg

class PushTabFg : NameFg()
