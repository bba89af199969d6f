/*
 * Fills the selected user's profile page with the about text, four like-category counts and a
 * level dial. onCreateView binds the views and calls showUserStats once, which reads everything
 * from the user held in the shared DataManager, so no request is sent here. onStop blanks the
 * about text.
 */
package com.tortador;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortador.connection.ServerApi;
import com.tortador.model.Like;
import com.tortador.model.User;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;

import java.util.Map;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class UserProfileInfoFragment extends Fragment {

    private TextView aboutText;
    /**
     * Count labels for the like categories, filled by showUserStats.
     */
    TextView sexyCount,
            fitnessCount,
            elegantCount,
            fashionCount,
            levelText;

    private DataManager session;
    ServerApi apiClient = GlobalVariable.connectionManager;
    CircularSeekBar levelBar;

    /**
     * Any exception stops the remaining steps and is printed; for example, a null level skips both
     * the dial and the level text.
     */
    private void showUserStats() {
        try {
            User selectedUser = session.getSelectedUser();
            Map<String, Like> userLikesMap = selectedUser.getUserFotoLikesMap();

            aboutText.setText(selectedUser.getAboutMe());
            // When the map is null, the four counts keep whatever text they had; when a key is
            // missing, its count shows an empty string.
            if(userLikesMap != null) {
                if (userLikesMap.containsKey("elegant"))
                    elegantCount.setText(userLikesMap.get("elegant").getCnt().toString());
                else
                    elegantCount.setText("");

                if (userLikesMap.containsKey("sexy"))
                    sexyCount.setText(userLikesMap.get("sexy").getCnt().toString());
                else
                    sexyCount.setText("");

                if (userLikesMap.containsKey("fitness"))
                    fitnessCount.setText(userLikesMap.get("fitness").getCnt().toString());
                else
                    fitnessCount.setText("");

                if (userLikesMap.containsKey("fashion"))
                    fashionCount.setText(userLikesMap.get("fashion").getCnt().toString());
                else
                    fashionCount.setText("");
            }

            // Accepts a comma as the decimal separator, so "12,5" becomes 12.5 for the dial while
            // the label keeps showing "12,5".
            float level = Float.parseFloat(session.getSelectedUser().getLvl().replace(",", "."));
            levelBar.setProgress(level);

            levelText.bringToFront();
            levelText.setText(session.getSelectedUser().getLvl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View v) {
        aboutText = (TextView) v.findViewById(R.id.tvUserAbout);
        sexyCount = (TextView) v.findViewById(R.id.sexyCnt);
        fitnessCount = (TextView) v.findViewById(R.id.fitnessCnt);
        elegantCount = (TextView) v.findViewById(R.id.elegantCnt);
        fashionCount = (TextView) v.findViewById(R.id.fashionCnt);
        levelText = (TextView) v.findViewById(R.id.lvlTxt);
        // Raises each count above its overlapping siblings in the parent's drawing order.
        sexyCount.bringToFront();
        fitnessCount.bringToFront();
        elegantCount.bringToFront();
        fashionCount.bringToFront();
        levelBar = (CircularSeekBar) v.findViewById(R.id.seek_bar_lvl);
        // Levels are drawn against a maximum of 30, so a level of 15 fills half the dial.
        levelBar.setMax(30f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = GlobalVariable.dataManagement;

        View rootView = inflater.inflate(R.layout.fragment_user_profile_info, container, false);
        bindViews(rootView);
        showUserStats();

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the about text is cleared; the counts and level keep their text until showUserStats
        // runs again.
        aboutText.setText("");
    }

}
