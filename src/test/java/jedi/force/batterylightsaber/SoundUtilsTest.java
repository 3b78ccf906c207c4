/*
 * Checks that playSound and playSound2 each create a MediaPlayer for their own raw clip,
 * charge_sound_3 and charge_sound_2, and start it. Host is created only for its media info
 * provider.
 */
package jedi.force.batterylightsaber;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundUtilsTest {

    @Test
    public void eachCallPlaysItsSound() {
        Host host = new Host();
        List<ShadowMediaPlayer> played = new ArrayList<ShadowMediaPlayer>();
        // Records shadows in creation order, so index 0 belongs to playSound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));

        SoundUtils.playSound(host.app);
        SoundUtils.playSound2(host.app);

        assertEquals(R.raw.charge_sound_3, played.get(0).getSourceResId());
        assertEquals(R.raw.charge_sound_2, played.get(1).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.get(1).getState());
    }
}
