package com.minevan.multitrackengineerlite;

import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

class SoundLoader extends AsyncTask<Void, Integer, String> {
    /**
     * Next native slot. It starts at 0 and is not reset, so each instance numbers its slots from 0
     * during its single run, since an AsyncTask instance can execute only once.
     */
    int loadIndex=0;
    /**
     * These flags choose which sets loadSounds reloads. Each one is read when loadSounds reaches
     * its set on the worker thread.
     */
    boolean loadClickSounds=true,loadSetI=true,loadSetK=true,loadSetJ=true,loadSetH=true,loadFlagH=true,loading=false;
    private MainActivity activity;
    /**
     * The third parameter goes to loadSound and the fourth to setGain, and every caller passes the
     * value divided by 90 third and the value divided by 100 fourth. The slot is the shared
     * loadIndex, so all sets draw from one running sequence. If loadSound or setGain throws, the
     * name is not mapped and loadIndex does not advance, so the next sound reuses that slot. A
     * false result from loadSound still maps the name and advances the index. Callers ignore the
     * returned flag.
     */
    boolean addSoundK(String name,int res,float ggain,float volume){
        boolean returnValue=true;
        try {
            returnValue=MainActivity.playerJni.loadSound(res,loadIndex,ggain);
            MainActivity.playerJni.setGain(loadIndex,volume);
            MainActivity.bassSoundIds.put(name,loadIndex);
            loadIndex++;
        } catch (Exception e) {}
        return returnValue;
    }
    boolean addSoundH(String name,int res,float ggain,float volume){
        boolean returnValue=true;
        try {
            returnValue=MainActivity.playerJni.loadSound(res,loadIndex,ggain);
            MainActivity.playerJni.setGain(loadIndex,volume);
            MainActivity.drumSoundIds.put(name,loadIndex);
            loadIndex++;
        } catch (Exception e) {}
        return returnValue;
    }
    boolean addSoundJ(String name,int res,float ggain,float volume){
        boolean returnValue=true;
        try {
            returnValue=MainActivity.playerJni.loadSound(res,loadIndex,ggain);
            MainActivity.playerJni.setGain(loadIndex,volume);
            MainActivity.guitarSoundIds.put(name,loadIndex);
            loadIndex++;
        } catch (Exception e) {}
        return returnValue;
    }
    boolean addSoundI(String name,int res,float ggain,float volume){
        boolean returnValue=true;
        try {
            returnValue=MainActivity.playerJni.loadSound(res,loadIndex,ggain);
            MainActivity.playerJni.setGain(loadIndex,volume);
            MainActivity.harmonySoundIds.put(name,loadIndex);
            loadIndex++;
        } catch (Exception e) {}
        return returnValue;
    }
    boolean addSoundL(String name,int res,float ggain,float volume){
        boolean returnValue=true;
        try {
            returnValue=MainActivity.playerJni.loadSound(res,loadIndex,ggain);
            MainActivity.playerJni.setGain(loadIndex,volume);
            MainActivity.vocalSoundIds.put(name,loadIndex);
            loadIndex++;
        } catch (Exception e) {}
        return returnValue;
    }
    /**
     * Slots are handed out one after another in the order Click, Harmony, Bass, Guitar, drums.
     * Enabling or disabling one set therefore shifts the slot numbers of every set after it. A map
     * is cleared only when its own set is reloaded. Every path returns null.
     */
    protected String loadSounds(Void... arg0) {
        try {
            // Runs whatever the flags are. A failure here is ignored and loading continues.
            MainActivity.playerJni.unloadWavAssetsNative();
        } catch (Exception e1) {}
        if(loadClickSounds) {
            MainActivity.playerJni.unloadWavAssetsNative();
            MainActivity.vocalSoundIds.clear();
            //////////Click
            float ggain=MainActivity.vocalVolume/100f;
            float volu=MainActivity.vocalLoadGain/90f;
            addSoundL("click", R.raw.click1, volu, ggain);
            addSoundL("click2", R.raw.click2, volu, ggain);
            addSoundL("note", R.raw.n, volu, ggain);
            // Octaves run from 6 down to 4 with 12 notes each. That gives up to 36 slots after
            // click, click2 and note.
            for (int octave = 6; octave > 3; octave--) {
                try {
                    // Resource names are the note letter, "s" for a sharp, the octave, an
                    // underscore and the set number. Octave 4 with vocalSoundNumber 2 gives
                    // "cs4_2" for the key "C#4". getIdentifier returns 0 when no such resource
                    // exists, and that 0 is still passed on to loadSound. The try covers one
                    // octave, so an exception skips only the rest of that octave.
                    addSoundL("C" + octave, activity.getResources().getIdentifier("c" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), volu, ggain);
                    addSoundL("C#" + octave, activity.getResources().getIdentifier("cs" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), volu, ggain);
                    addSoundL("D" + octave, activity.getResources().getIdentifier("d" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), volu, ggain);
                    addSoundL("D#" + octave, activity.getResources().getIdentifier("ds" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), volu, ggain);
                    addSoundL("E" + octave, activity.getResources().getIdentifier("e" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), volu, ggain);
                    addSoundL("F" + octave, activity.getResources().getIdentifier("f" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), volu, ggain);
                    addSoundL("F#" + octave, activity.getResources().getIdentifier("fs" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), volu, ggain);
                    addSoundL("G" + octave, activity.getResources().getIdentifier("g" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), volu, ggain);
                    addSoundL("G#" + octave, activity.getResources().getIdentifier("gs" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), volu, ggain);
                    addSoundL("A" + octave, activity.getResources().getIdentifier("a" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), volu, ggain);
                    addSoundL("A#" + octave, activity.getResources().getIdentifier("as" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), volu, ggain);
                    addSoundL("B" + octave, activity.getResources().getIdentifier("b" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), volu, ggain);
                } catch (Exception e) {}
            }

        }
        if(loadSetI) {
            MainActivity.harmonySoundIds.clear();
            //////////Harmony
            float ggain=MainActivity.harmonyVolume/100f;
            float volu=MainActivity.harmonyLoadGain/90f;
            // "P" uses a fixed resource id rather than a name lookup, so it does not change with
            // harmonySoundNumber. Each set keeps its own "P" key in its own map.
            addSoundI("P",R.raw.p0_0,volu,ggain);
            // Octaves run from 3 up to 5. The loading order decides the slot numbers, not the
            // keys.
            for(int octave = 3; octave <= 5; octave++){
                try{
                    addSoundI("C"+octave,activity.getResources().getIdentifier("c"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundI("C#"+octave,activity.getResources().getIdentifier("cs"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundI("D"+octave,activity.getResources().getIdentifier("d"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundI("D#"+octave,activity.getResources().getIdentifier("ds"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundI("E"+octave,activity.getResources().getIdentifier("e"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundI("F"+octave,activity.getResources().getIdentifier("f"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundI("F#"+octave,activity.getResources().getIdentifier("fs"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundI("G"+octave,activity.getResources().getIdentifier("g"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundI("G#"+octave,activity.getResources().getIdentifier("gs"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundI("A"+octave,activity.getResources().getIdentifier("a"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundI("A#"+octave,activity.getResources().getIdentifier("as"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundI("B"+octave,activity.getResources().getIdentifier("b"+octave+"_"+MainActivity.harmonySoundNumber, "raw", activity.getPackageName()),volu,ggain);
                }catch(Exception e){}}
        }
        if (loadSetK) {
            MainActivity.bassSoundIds.clear();
            //////////Bass
            float ggain=MainActivity.bassVolume/100f;
            float volu=MainActivity.bassLoadGain/90f;
            addSoundK("P",R.raw.p0_0,volu,ggain);
            // Octaves run from 3 down to 1, giving up to 36 notes after "P".
            for (int octave=3;octave>0;octave--) {
                try{
                    addSoundK("C"+octave,activity.getResources().getIdentifier("c"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundK("C#"+octave,activity.getResources().getIdentifier("cs"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundK("D"+octave,activity.getResources().getIdentifier("d"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundK("D#"+octave,activity.getResources().getIdentifier("ds"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundK("E"+octave,activity.getResources().getIdentifier("e"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundK("F"+octave,activity.getResources().getIdentifier("f"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundK("F#"+octave,activity.getResources().getIdentifier("fs"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundK("G"+octave,activity.getResources().getIdentifier("g"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundK("G#"+octave,activity.getResources().getIdentifier("gs"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundK("A"+octave,activity.getResources().getIdentifier("a"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundK("A#"+octave,activity.getResources().getIdentifier("as"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundK("B"+octave,activity.getResources().getIdentifier("b"+octave+"_"+MainActivity.bassSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                }catch(Exception e){}
            }
        }
        if (loadSetJ) {
            MainActivity.guitarSoundIds.clear();
            //////////Guitar
            float ggain=MainActivity.guitarVolume/100f;
            float volu=MainActivity.guitarLoadGain/90f;
            addSoundJ("P",R.raw.p0_0,volu,ggain);
            // Octaves run from 5 down to 2, giving up to 48 notes after "P".
            for (int octave=5;octave>1;octave--) {
                try{
                    addSoundJ("C"+octave,activity.getResources().getIdentifier("c"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundJ("C#"+octave,activity.getResources().getIdentifier("cs"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundJ("D"+octave,activity.getResources().getIdentifier("d"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundJ("D#"+octave,activity.getResources().getIdentifier("ds"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundJ("E"+octave,activity.getResources().getIdentifier("e"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundJ("F"+octave,activity.getResources().getIdentifier("f"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundJ("F#"+octave,activity.getResources().getIdentifier("fs"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundJ("G"+octave,activity.getResources().getIdentifier("g"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundJ("G#"+octave,activity.getResources().getIdentifier("gs"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundJ("A"+octave,activity.getResources().getIdentifier("a"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundJ("A#"+octave,activity.getResources().getIdentifier("as"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                    addSoundJ("B"+octave,activity.getResources().getIdentifier("b"+octave+"_"+MainActivity.guitarSoundNumber, "raw", activity.getPackageName()),volu,ggain);
                }catch(Exception e){}
            }

        }
        if (loadSetH) {
            MainActivity.drumSoundIds.clear();
            // Drum sounds, one per MIDI note
            for (int note = 35; note <= 81; note++){
                // Notes 35 to 81 give up to 47 sounds, each keyed and looked up as "d" plus the
                // note, for example "d35". A note without a branch falls back to ggain 1 and volu
                // 0, which become 0.01 and 0 after scaling.
                float ggain, volu;
                try{
                    // An exception here returns null from loadSounds, so the remaining drum notes
                    // are skipped. onPostExecute still runs, so soundsLoaded becomes true anyway.
                    if(note == 35) {ggain = MainActivity.kickVolume; volu = MainActivity.kickLoadGain;}
                    else if(note == 38) {ggain = MainActivity.snareVolume; volu = MainActivity.snareLoadGain;}
                    else if(note == 46) {ggain = MainActivity.openHatsVolume; volu = MainActivity.openHatsLoadGain;}
                    else if(note == 42) {ggain = MainActivity.closedHatsVolume; volu = MainActivity.closedHatsLoadGain;}
                    else if(note == 48) {ggain = MainActivity.tom1Volume;volu = MainActivity.tom1LoadGain;}
                    else if(note == 50) {ggain = MainActivity.tom2Volume; volu = MainActivity.tom2LoadGain;}
                    else if(note == 41) {ggain = MainActivity.floorTomVolume; volu = MainActivity.floorTomLoadGain;}
                    else if(note == 51) {ggain = MainActivity.rideVolume; volu = MainActivity.rideLoadGain;}
                    else if(note == 49) {ggain = MainActivity.crashVolume; volu = MainActivity.crashLoadGain;}

                    else if(note == 37) {ggain = MainActivity.sideStickVolume; volu = MainActivity.sideStickLoadGain;}
                    else if(note == 39) {ggain = MainActivity.handClapVolume; volu = MainActivity.handClapLoadGain;}
                    else if(note == 44) {ggain = MainActivity.pedalHiHatVolume; volu = MainActivity.pedalHiHatLoadGain;}
                    else if(note == 41) {ggain = MainActivity.tom3Volume; volu = MainActivity.tom3LoadGain;}
                    else if(note == 43) {ggain = MainActivity.tom4Volume; volu = MainActivity.tom4LoadGain;}
                    else if(note == 45) {ggain = MainActivity.tom5Volume; volu = MainActivity.tom5LoadGain;}
                    else if(note == 47) {ggain = MainActivity.tom6Volume; volu = MainActivity.tom6LoadGain;}
                    else if(note == 52) {ggain = MainActivity.chineseCymbalVolume; volu = MainActivity.chineseCymbalLoadGain;}

                    else if(note == 54) {ggain = MainActivity.tambourineVolume; volu = MainActivity.tambourineLoadGain;}
                    else if(note == 56) {ggain = MainActivity.cowbellVolume; volu = MainActivity.cowbellLoadGain;}
                    else if(note == 58) {ggain = MainActivity.vibraslapVolume; volu = MainActivity.vibraslapLoadGain;}
                    else if(note == 57) {ggain = MainActivity.crash2Volume; volu = MainActivity.crash2LoadGain;}
                    else if(note == 59) {ggain = MainActivity.ride2Volume; volu = MainActivity.ride2LoadGain;}
                    else if(note == 60) {ggain = MainActivity.hiBongoVolume; volu = MainActivity.hiBongoLoadGain;}
                    else if(note == 61) {ggain = MainActivity.lowBongoVolume; volu = MainActivity.lowBongoLoadGain;}
                    else if(note == 62) {ggain = MainActivity.muteHiCongaVolume; volu = MainActivity.muteHiCongaLoadGain;}
                    else if(note == 63) {ggain = MainActivity.openHiCongaVolume; volu = MainActivity.openHiCongaLoadGain;}
                    else if(note == 64) {ggain = MainActivity.lowCongaVolume; volu = MainActivity.lowCongaLoadGain;}
                    else if(note == 65) {ggain = MainActivity.hiTimbaleVolume; volu = MainActivity.hiTimbaleLoadGain;}
                    else if(note == 66) {ggain = MainActivity.lowTimbaleVolume; volu = MainActivity.lowTimbaleLoadGain;}
                    else if(note == 67) {ggain = MainActivity.hiAgogoVolume; volu = MainActivity.hiAgogoLoadGain;}
                    else if(note == 68) {ggain = MainActivity.lowAgogoVolume; volu = MainActivity.lowAgogoLoadGain;}
                    else if(note == 69) {ggain = MainActivity.cabasaVolume; volu = MainActivity.cabasaLoadGain;}
                    else if(note == 70) {ggain = MainActivity.maracasVolume; volu = MainActivity.maracasLoadGain;}
                    else if(note == 71) {ggain = MainActivity.shortWhistleVolume; volu = MainActivity.shortWhistleLoadGain;}
                    else if(note == 72) {ggain = MainActivity.longWhistleVolume; volu = MainActivity.longWhistleLoadGain;}
                    else if(note == 73) {ggain = MainActivity.shortGuiroVolume; volu = MainActivity.shortGuiroLoadGain;}
                    else if(note == 74) {ggain = MainActivity.longGuiroVolume; volu = MainActivity.longGuiroLoadGain;}
                    else if(note == 75) {ggain = MainActivity.clavesVolume; volu = MainActivity.clavesLoadGain;}
                    else if(note == 76) {ggain = MainActivity.hiWoodBlockVolume; volu = MainActivity.hiWoodBlockLoadGain;}
                    else if(note == 77) {ggain = MainActivity.lowWoodBlockVolume; volu = MainActivity.lowWoodBlockLoadGain;}
                    else if(note == 78) {ggain = MainActivity.muteCuicaVolume; volu = MainActivity.muteCuicaLoadGain;}
                    else if(note == 79) {ggain = MainActivity.openCuicaVolume; volu = MainActivity.openCuicaLoadGain;}
                    else if(note == 80) {ggain = MainActivity.muteTriangleVolume; volu = MainActivity.muteTriangleLoadGain;}
                    else if(note == 81) {ggain = MainActivity.openTriangleVolume; volu = MainActivity.openTriangleLoadGain;}
                    else{ggain = 1;volu = 0;}
                } catch (Exception e) {return null;}
                try{
                    // A kickVolume of 80 becomes 0.8 and a kickLoadGain of 45 becomes 0.5. The load
                    // gain is passed third, so it reaches loadSound, while the volume reaches
                    // setGain.
                    ggain=ggain/100f;
                    volu=volu/90f;
                    addSoundH("d"+note,this.activity.getResources().getIdentifier("d"+note, "raw",this.activity.getPackageName()),volu,ggain);
                } catch (Exception e) {}
            }
        }


        return null;
    }

    /**
     * Called from onPostExecute on the UI thread, which the Toast and the view update need.
     * loading is cleared first, so it is reset even if the toast or the text update throws.
     */
    protected void onSoundsLoaded(String result) {
        try {
            loading=false;
            MainActivity.soundsLoaded=true;
            Toast.makeText(activity,"All sounds loaded.",Toast.LENGTH_SHORT).show();
            ((TextView) activity.findViewById(R.id.versionLabel)).setText("© Example Studio");
        } catch (Exception e) {}
    }

    protected void onSoundProgress(Integer... values) {

    }

    /**
     * Keeps the activity for resource lookups, the package name and the status text view.
     */
    public SoundLoader(MainActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Runs on a worker thread, so the static sound maps and native slots are filled off the UI
     * thread.
     */
    @Override
    protected String doInBackground(Void... arg0) {
        return loadSounds(arg0);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onSoundProgress(values);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. soundsLoaded stays false and loading stays
        // true until onSoundsLoaded runs. If the task is cancelled, onPostExecute is not called
        // and neither flag is restored.
        MainActivity.soundsLoaded=false;
        ((TextView) activity.findViewById(R.id.versionLabel)).setText("Loading sounds");
        loading=true;
    }

    @Override
    protected void onPostExecute(String result) {
        onSoundsLoaded(result);
    }
}
