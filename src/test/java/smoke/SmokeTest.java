package smoke;

import android.view.ContextThemeWrapper;
import com.google.android.material.button.MaterialButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)

public class SmokeTest {
    @Test
    public void materialButton() {
        ContextThemeWrapper c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light);
        MaterialButton b = new MaterialButton(c);
        b.setText("x");
        b.performClick();
        assertEquals("x", b.getText().toString());
    }
}
