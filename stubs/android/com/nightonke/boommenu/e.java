// Stand-in for BoomMenu's sub-button click listener (BoomMenuButton.OnSubButtonClickListener),
// under the names its callers use: a(int) gets the tapped sub-button's index.
package com.nightonke.boommenu;

public interface e {

    void a(int index);
}
