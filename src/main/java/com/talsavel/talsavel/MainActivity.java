/*
 * Shows the home screen: the score handed back from the last round and the best score, which is
 * kept in the private preferences file "values" under "highscore" and is raised and saved when the
 * new score beats it. onCreate does all the score work in one pass. The click handlers start a
 * round, or show and hide the scrolling info text.
 */
package com.talsavel.talsavel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    TextView Score;
    TextView HighScore, Info;
    ImageView CloseInfo;
    String finalScore;
    int HIGHSCORE = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //for the app to hide the navigation bar
        hideSystemUI();
        HighScore = findViewById(R.id.highscore);
        Info = findViewById(R.id.info);
        CloseInfo = findViewById(R.id.closeInfo);
        // Null when this screen was not opened by a finished round, which makes the score read 0
        // below.
        finalScore = getIntent().getStringExtra("FinalScore");
        Score = findViewById(R.id.score);


        SharedPreferences prefs = getSharedPreferences("values", MODE_PRIVATE);
        // Falls back to 0 before any best score has been saved.
        HIGHSCORE = prefs.getInt("highscore", 0);
        HighScore.setText("HIGHSCORE: " + HIGHSCORE);


        if (finalScore != null) {
            Score.setText("SCORE: " + finalScore);

            // Strictly greater: with a stored 12, a FinalScore of "15" shows and saves 15, while
            // "12" or "-4" keep 12.
            if(Integer.parseInt(finalScore) > HIGHSCORE) {
                HighScore.setText("HIGHSCORE: " + finalScore);
                HIGHSCORE = Integer.parseInt(finalScore);

                SharedPreferences.Editor editor = getSharedPreferences("values", MODE_PRIVATE).edit();
                editor.putInt("highscore", HIGHSCORE);
                editor.apply();
            }
        }
        else{
           Score.setText("SCORE: 0");
        }
    }
        private void hideSystemUI() {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

    public void onPlayClick(View view) {
        Intent intent = new Intent(MainActivity.this, playing.class);
        startActivity(intent);


    }

    public void infoClick(View view) {
        Info.setVisibility(view.VISIBLE);
        CloseInfo.setVisibility(view.VISIBLE);

        // Lets the info text scroll when it is longer than its view.
        Info.setMovementMethod(new ScrollingMovementMethod());
    }

    public void closeClick(View view) {
        Info.setVisibility(view.INVISIBLE);
        CloseInfo.setVisibility(view.INVISIBLE);

    }
}
