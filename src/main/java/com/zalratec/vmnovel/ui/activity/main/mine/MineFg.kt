package com.zalratec.vmnovel.ui.activity.main.mine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.databinding.FgMineBinding

/** The Mine page: layout fg_mine bound to MineViewModel. */
open class MineFg : Fragment() {
    lateinit var binding: FgMineBinding
    lateinit var viewModel: MineViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(this)[MineViewModel::class.java]
        binding = DataBindingUtil.inflate(inflater, R.layout.fg_mine, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setVariable(BR.viewModel, viewModel)
        viewModel.uc.startActivityEvent.observe(viewLifecycleOwner) {
            startActivity(Intent(requireContext(), it.first).putExtras(it.second ?: Bundle()))
        }
        viewModel.onCreate()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }
}

class MineSubFg : MineFg()

class MineTabFg : MineFg()
