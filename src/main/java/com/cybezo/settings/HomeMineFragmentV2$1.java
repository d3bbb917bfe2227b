package com.cybezo.settings;

import com.cybezo.model.transfer.BaseState;
import com.cybezo.model.transfer.TransferUpdateable;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;

class HomeMineFragmentV2$1 implements OnTransferStateChangeListener<TransferUpdateable> {
    final HomeMineFragmentV2 fragment;

    HomeMineFragmentV2$1(HomeMineFragmentV2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(TransferUpdateable item, Object newValue, Object oldValue) {
        // Only start, success, cancel and fault recount the badge. Any other state change is
        // ignored.
        if ((BaseState.start.equals(item.state)) || (BaseState.success.equals(item.state)) || (BaseState.cancel.equals(item.state)) || (BaseState.fault.equals(item.state)))
            this.fragment.refreshBadge();
    }
}
