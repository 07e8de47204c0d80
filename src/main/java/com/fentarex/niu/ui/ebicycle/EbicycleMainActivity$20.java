package com.fentarex.niu.ui.ebicycle;

class EbicycleMainActivity$20 implements EbSwitchButton.OnSlideListener {
    EbicycleMainActivity activity;

    @Override
    public void onSlide(boolean toggleOn) {
        if (toggleOn) {
            activity.slideHintText.setVisibility(8);
        } else {
            activity.slideHintText.setVisibility(0);
        }

    }
}
