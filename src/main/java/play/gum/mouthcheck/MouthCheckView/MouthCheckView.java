/*
 * Shows live brushing feedback from a GPAttachment as a graph of the y acceleration difference, an
 * indicator bar, and a colored score with a bad, good or best image. setAttachment must be called
 * first: it stores the attachment, may post the tutorial once, and registers the data callback.
 * Updates from that callback are dropped while a tutorial runs and are accepted again once the
 * controller reaches FINISH. During the tutorial, startTutorialData feeds synthetic values into
 * the same views every 16 ms.
 */
package play.gum.mouthcheck.MouthCheckView;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;

public class MouthCheckView extends RelativeLayout{

    private GraphView graphView;
    private IndicatorView indicatorView;
    private TextView scoreTxt;
    private ImageView resultBad,resultGood,resultBest;

    private GPAttachment attachment;
    private TutorialControll tutorialController;
    private GPAttachment.CharacteristicChangedCallback characteristicChangedCallback;

    private float tutorialStrength;
    private float tutorialPase;
    private float tutorialDegree = 0;
    private int tutorialQuality = 0;
    private boolean isTutorialQualityAdding = true;

    /**
     * Must be set before setAttachment, which is where the tutorial gets started.
     */
    public boolean displayTutorial = false;
    /**
     * Limits the tutorial to one showing per view, even if setAttachment is called again.
     */
    private boolean isTutorialShowed = false;

    final Handler handler = new Handler();

    public MouthCheckView(Context context) {
        super(context);
        setView(context);
    }

    public void stopDraw(){
        graphView.stopDraw();
        indicatorView.stopDraw();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopDraw();
    }

    private void setView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_mouthcheck, this);

        graphView = new GraphView(context);
        RelativeLayout graphArea = (RelativeLayout) findViewById(R.id.check_graphArea);
        graphArea.addView(graphView);

        indicatorView = new IndicatorView(context);
        RelativeLayout indicatorArea = (RelativeLayout) findViewById(R.id.check_result_indicatorBar);
        indicatorArea.addView(indicatorView);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
        indicatorView.setLayoutParams(mlp);

        tutorialController = new TutorialControll(MouthCheckView.this);

        scoreTxt = (TextView)findViewById(R.id.check_score);
        resultBad = (ImageView)findViewById(R.id.check_result_bad);
        resultGood = (ImageView)findViewById(R.id.check_result_good);
        resultBest = (ImageView)findViewById(R.id.check_result_best);

        resultGood.setVisibility(INVISIBLE);
        resultBest.setVisibility(INVISIBLE);
    }


    public void setAttachment(GPAttachment selectedAttachment){
        this.attachment = selectedAttachment;

        if(displayTutorial && !isTutorialShowed){
            isTutorialShowed = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tutorialController.show();
                }
            });
        }

        startStreaming();
    }

    private boolean isEnableStreaming(){
        // True when no tutorial was requested, or once the controller reaches FINISH. While the
        // tutorial runs, live data is dropped so it does not overwrite the demo values.
        return (!displayTutorial && !isTutorialShowed) || tutorialController.mode == TutorialControll.TutorialControllMode.FINISH;
    }

    private void startStreaming(){
        characteristicChangedCallback = new GPAttachment.CharacteristicChangedCallback() {

            @Override
            public void didUpdateValue() {
                // The score and images are updated through the handler, but updateGraph runs
                // directly inside the callback. Each checks isEnableStreaming on its own, so a
                // mode change between the two checks can let one through without the other.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isEnableStreaming()) {
                            setScore(attachment.brushingQuality, attachment.isBrushing);
                        }
                    }
                });

                if (isEnableStreaming()) {
                    updateGraph();
                }
            }

        };
        // Reads attachment without a null check, so setAttachment must have stored one before this
        // runs, and that includes calls from stopTutorialData.
        attachment.startStreamingData(characteristicChangedCallback);
    }

    private void updateGraph(){
        graphView.updateData(attachment.defferenceAccel.y);
        indicatorView.updateData(attachment.brushingQuality);
    }

    private void setScore(int brushingQuality,boolean isBrushing){
        int color_r,color_g,color_b;

        // A score of 100 or more is best (green), 50 to 99 is good (blue), and below 50 is bad
        // (red). For example, 75 gives 42,38,251 and the good image.
        if(brushingQuality >= 100){
            color_r = 37;
            color_g = 251;
            color_b = 43;
            resultBad.setVisibility( INVISIBLE );
            resultGood.setVisibility(INVISIBLE);
            resultBest.setVisibility(VISIBLE);

        }else  if(brushingQuality >= 50){
            color_r = 42;
            color_g = 38;
            color_b = 251;
            resultBad.setVisibility( INVISIBLE );
            resultGood.setVisibility(VISIBLE);
            resultBest.setVisibility(INVISIBLE);

        }else{
            color_r = 250;
            color_g = 38;
            color_b = 43;
            resultBad.setVisibility(VISIBLE);
            resultGood.setVisibility(INVISIBLE);
            resultBest.setVisibility(INVISIBLE);
        }

        // Only the color turns gray here; the image and the number stay as chosen, so 75 still
        // shows the good image, drawn in gray.
        if(!isBrushing){
            color_r = 100;
            color_g = 100;
            color_b = 100;
        }

        scoreTxt.setTextColor(Color.rgb(color_r, color_g, color_b));
        scoreTxt.setText(String.valueOf(brushingQuality));
        graphView.setColor(color_r,color_g,color_b );
    }

    //Demo用
    protected void startTutorialData() {
        // Starts a sine wave with strength 2.2 that advances 20 degrees per 16 ms tick. Each tick
        // also sends the demo quality to the indicator and the score.
        tutorialStrength = 2.2f;
        tutorialPase = 20f;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each full turn picks a new random pace and strength for the current mode:
                // NORMAL_DEMO uses pace 20–50 and strength 0.5–2.3, BEST_DEMO uses 35–50 and
                // 0.5–0.8, and LETSSTART sets strength to 0, giving a flat line.
                if (tutorialDegree > 360) {
                    tutorialDegree = tutorialDegree - 360;
                    if(tutorialController.mode == TutorialControll.TutorialControllMode.NORMAL_DEMO ){
                        tutorialPase = (float)Math.random() * 30 + 20;
                        tutorialStrength = (float)Math.random()*1.8f + 0.5f;
                    }else if(tutorialController.mode == TutorialControll.TutorialControllMode.BEST_DEMO ){
                        tutorialPase = (float)Math.random() * 15 + 35;
                        tutorialStrength = (float)Math.random()*0.3f + 0.5f;
                    }else if(tutorialController.mode == TutorialControll.TutorialControllMode.LETSSTART ){
                        tutorialStrength = 0;
                    }
                }

                // Quality rises by one per tick. In NORMAL_DEMO it turns down after passing 90,
                // falls to 0 and then climbs again; in other modes it is capped at 100.
                if(isTutorialQualityAdding) {
                    tutorialQuality++;
                    if(tutorialController.mode == TutorialControll.TutorialControllMode.NORMAL_DEMO && tutorialQuality > 90){
                        isTutorialQualityAdding = false;
                    }else if(tutorialQuality >= 100){
                        tutorialQuality = 100;
                    }
                }else{
                    tutorialQuality--;
                    if(tutorialQuality<=0){
                        isTutorialQualityAdding = true;
                    }
                }

                double rad = Math.toRadians(tutorialDegree);
                float accel = (float)Math.sin(rad) * tutorialStrength;

                graphView.updateData(accel);
                indicatorView.updateData(tutorialQuality);
                setScore(tutorialQuality,true);

                tutorialDegree = tutorialDegree + tutorialPase;
                // Once the mode is FINISH the loop stops rescheduling itself, and
                // isEnableStreaming then lets live data through again.
                if(tutorialController.mode != TutorialControll.TutorialControllMode.FINISH) {
                    handler.postDelayed(this, 16);
                }
            }
        }, 16);
    }

    protected void stopTutorialData(){
        // Drops every pending post on this handler, including the demo loop and any queued score
        // updates, before registering a new data callback.
        handler.removeCallbacksAndMessages(null);
        startStreaming();
    }



}
