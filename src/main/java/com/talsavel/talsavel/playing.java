/*
 * Runs one timed round of a tap game: a prompt names a colour or shape, the right tap scores one
 * point and draws a new prompt, and a wrong tap costs two. Three clocks run at once and share the
 * activity's fields: a ticking thread that counts down and grants bonuses, a 20-second timer that
 * hands the score text to MainActivity and finishes, and a timer that hides the +2 and -2 labels.
 * onDestroy stops all three, and onBackPressed keeps the player in the round.
 */
package com.talsavel.talsavel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One timed round: points holds the score, object the current target, and the round ends after 20
 * seconds.
 */
public class playing extends AppCompatActivity {

    TextView Score, Plus2, Minus2;
    TextView task;
    /**
     * Number of the current target from task(); starting at 0 lets the first draw pick any of 1 to
     * 7.
     */
    int prevNum;
    Timer labelTimer;
    Timer timer;
    /**
     * Seconds shown on screen; it is changed only in the countdown's UI-thread step.
     */
    int count = 20;
    /**
     * Current target name; each handler compares it against the exact strings set in task(), so
     * renaming a case there means changing the matching handler.
     */
    String object = "Error";
    int points = 0;
    /**
     * Set from the score label's text when the round ends, not from points.
     */
    String finalScore = "0";
    Thread thread;
    ConstraintLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Random ran = new Random();
        // nextInt(6) gives 0 to 5, so tempNum is 1 to 6 and one of the six layouts is always
        // chosen; each of them must hold the ids looked up below, or findViewById returns null.
        int tempNum = ran.nextInt(6) + 1;
        prevNum = 0;

        switch (tempNum) {
            case 1:
                setContentView(R.layout.activity_playing);
                break;
            case 2:
                setContentView(R.layout.activity_playing2);
                break;
            case 3:
                setContentView(R.layout.activity_playing3);
                break;
            case 4:
                setContentView(R.layout.activity_playing4);
                break;
            case 5:
                setContentView(R.layout.activity_playing5);
                break;
            case 6:
                setContentView(R.layout.activity_playing6);
                break;

        }
        back = findViewById(R.id.back);
        Minus2 = findViewById(R.id.minus2);
        Plus2 = findViewById(R.id.plus2);

        //for the app to hide the navigation bar
        hideSystemUI();
        Score = findViewById(R.id.score);

        TextView Time = findViewById(R.id.time);
        // One timer hides every +2 and -2 label after its second; onDestroy cancels it.
        labelTimer = new Timer();
        // Ticks once a second and posts each step to the UI thread, so count and the views change
        // only there; count starts at 20, and after it passes 0 the display stays at "0". It runs
        // until onDestroy interrupts it.
        thread = new Thread() {
            @Override
            public void run() {
                while (!thread.isInterrupted()) {
                    try {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Decremented before it is shown, so the first tick displays 19
                                // and the 20th displays 0.
                                count--;
                                if (count < 0) {
                                    Time.setText("0");
                                } else {
                                    Time.setText(String.valueOf(count));
                                }

                                // Bonus checkpoints: at 15, 10 and 5 seconds left, a score of at
                                // least 5, 10 and 15 respectively earns +2 and flashes the +2
                                // label for one second. For example, 6 points at 15 seconds
                                // becomes 8, but 6 points at 10 seconds gets nothing.
                                if (count == 15) {
                                    if(points >= 5) {
                                        points += 2;
                                        Score.setText(points + "");
                                        Plus2.setVisibility(View.VISIBLE);
                                        // The hide runs on labelTimer's own thread, so it posts
                                        // back to the UI thread, where views must be changed.
                                        labelTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Plus2.setVisibility(View.INVISIBLE);
                                                    }
                                                });
                                            }
                                        }, 1000);
                                    }
                                }

                                else if (count == 10){
                                    if(points >= 10) {
                                        points += 2;
                                        Score.setText(points + "");
                                        Plus2.setVisibility(View.VISIBLE);
                                        labelTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Plus2.setVisibility(View.INVISIBLE);
                                                    }
                                                });
                                            }
                                        }, 1000);
                                    }
                                }
                                else if (count == 5){
                                    if(points >= 15) {
                                        points += 2;
                                        Score.setText(points + "");
                                        Plus2.setVisibility(View.VISIBLE);
                                        labelTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Plus2.setVisibility(View.INVISIBLE);
                                                    }
                                                });
                                            }
                                        }, 1000);
                                    }
                                }
                            }
                        });

                    } catch (InterruptedException e) {
                        // The interrupt from onDestroy clears the flag while sleeping: set it again
                        // so the loop ends.
                        thread.interrupt();
                    }
                }
            }
        };
        thread.start();

        // The round length is fixed here apart from count, so the countdown display and the end of
        // the round are driven by separate clocks.
        timer = new java.util.Timer();
        timer.schedule(
                new java.util.TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer's background thread and reads the score label's text
                        // rather than points, so what is passed on is whatever the label last
                        // showed.
                        finalScore = Score.getText().toString();
                        Intent intent = new Intent(playing.this, MainActivity.class);
                        intent.putExtra("FinalScore", finalScore);
                        // MainActivity receives this string as its FinalScore extra and parses it
                        // to compare with the best score.
                        startActivity(intent);

                        // Cancelling and finishing here end the round; finish leads to onDestroy,
                        // which also stops the countdown thread and the label timer.
                        timer.cancel();
                        playing.this.finish();

                    }
                },
                20000

        );


        // Must come after setContentView, since task() looks up the prompt view in the chosen
        // layout.
        task();

        // A tap on the background is the right answer only for "Blue"; any other target costs 2
        // points, and the score may go below 0.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (object.equals("Blue")) {
                    task();
                    // task() runs before the increment; the order does not matter, since task()
                    // changes only the target and the prompt.
                    points++;
                    Score.setText(points + "");
                } else {
                    points -= 2;
                    Score.setText(points + "");
                    Minus2.setVisibility(View.VISIBLE);
                    // Each wrong tap schedules its own hide, so fast misses queue several hides,
                    // and each sets the label invisible one second after its own tap.
                    labelTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Minus2.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }, 1000);
                }
            }
        });

    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Maps the drawn number to one of four colour names or three shape names, stores it in object
     * and prints "Click on ..." in the prompt view.
     */
    public void task() {
        task = findViewById(R.id.task);

        int tempNum = prevNum;

        Random ran = new Random();

        // picks a new target that differs from the previous one
        while (tempNum == prevNum) {
            // nextInt(7) + 1 gives 1 to 7; with prevNum 3, a draw of 3 is rejected and drawn
            // again, so the loop repeats until a different number comes up.
            tempNum = ran.nextInt(7) + 1;
        }

        prevNum = tempNum;

        switch (tempNum) {
            case 1:
                object = "Red";
                break;
            case 2:
                object = "Green";
                break;
            case 3:
                object = "Yellow";
                break;
            case 4:
                object = "the Circle";
                break;
            case 5:
                object = "the Triangle";
                break;
            case 6:
                object = "the Square";
                break;
            case 7:
                object = "Blue";
                break;
        }
        task.setText("Click on " + object);
    }

    /**
     * Correct when the target is the circle or Red; each shape handler accepts its shape and one
     * colour, Red here, Yellow for the square and Green for the triangle, while Blue belongs to
     * the background.
     */
    public void circleClick(View view) {
        if (object.equals("the Circle") || object.equals("Red")) {
            task();
            points++;
            Score.setText(points + "");
        } else {
            points -= 2;
            Score.setText(points + "");
            Minus2.setVisibility(View.VISIBLE);
            labelTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Minus2.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }, 1000);
        }
    }

    /**
     * Same scoring as the other handlers: +1 and a new target on a match, and on a miss -2 with
     * the -2 label shown for one second.
     */
    public void squareClick(View view) {
        if (object.equals("the Square") || object.equals("Yellow")) {
            task();
            points++;
            Score.setText(points + "");
        } else {
            points -= 2;
            Score.setText(points + "");
            Minus2.setVisibility(View.VISIBLE);
            labelTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Minus2.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }, 1000);
        }
    }

    /**
     * Matches the triangle or Green; a wrong tap leaves the target unchanged, so the player must
     * keep trying for the same one.
     */
    public void triangleClick(View view) {
        if (object.equals("the Triangle") || object.equals("Green")) {
            task();
            points++;
            Score.setText(points + "");
        } else {
            points -= 2;
            Score.setText(points + "");
            Minus2.setVisibility(View.VISIBLE);
            labelTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Minus2.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown loop and discards the timers' pending tasks, including the
        // end-of-round hand-off if it has not fired yet.
        thread.interrupt();
        timer.cancel();
        labelTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back button never leaves the round; it only shows a short
        // black snackbar with white text.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "You cannot go back at this stage", Snackbar.LENGTH_SHORT);
        View sv = snackbar.getView();
        sv.setBackgroundColor(Color.BLACK);
        TextView tv = sv.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();


    }


}
