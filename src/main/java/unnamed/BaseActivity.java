package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/** The app's base activity: the context that its file and asset helpers read through. */
public class BaseActivity extends AppCompatActivity {
}
