/*
 * Stand-in for MicroEmulator 2.0.4's own javax.microedition.media.MidiAudioPlayer, the player
 * that Manager.createPlayer(stream, "audio/midi") builds. It comes before microemulator.jar on
 * the Play command's class path, so MicroEmulator's Manager creates this one instead.
 *
 * Why: MicroEmulator's player closes itself at the end of its media, after which stop() and
 * start() throw IllegalStateException and the game's frame dies in stopSound. The MIDP media API
 * (JSR 135) has a player that reaches the end of its media stop there, rewind, stay PREFETCHED
 * and tell its listeners END_OF_MEDIA, so that start() plays it again; only close() closes. This
 * one does that, playing through Java Sound's sequencer. Where no synthesizer can be opened (no
 * sound device) it logs the exception and goes through the states without a sound, never
 * reaching the end, as MicroEmulator's does. It positions the sequencer by ticks, never by
 * microseconds, because Java Sound's setMicrosecondPosition takes the sequencer's locks in the
 * other order from its own play thread at the end of the media, and the two could deadlock.
 */
package javax.microedition.media;

import java.io.InputStream;
import java.util.Vector;

import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;

import org.microemu.MIDletBridge;

class MidiAudioPlayer implements Player, MetaEventListener {

    /** The MIDI meta event that ends a track. */
    private static final int END_OF_TRACK = 0x2F;

    private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();

    private Sequencer sequencer;

    private String contentType;

    private int state = UNREALIZED;

    /** How many times start() plays the media: -1 for ever. */
    private int loopCount = 1;

    /** How many plays are left of the current start, counting the one under way. */
    private int loopsLeft = 1;

    boolean open(InputStream stream, String type) {
        contentType = type;
        try {
            sequencer = MidiSystem.getSequencer();
            sequencer.open();
            sequencer.setSequence(stream);
            sequencer.addMetaEventListener(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (sequencer != null) {
                sequencer.close();
            }
            sequencer = null;
            return false;
        }
    }

    public synchronized void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() {
        prefetch();
        if (state != PREFETCHED) {
            return;
        }
        if (sequencer != null) {
            sequencer.start();
        }
        state = STARTED;
    }

    public synchronized void stop() {
        if (state != STARTED) {
            return;
        }
        if (sequencer != null) {
            sequencer.stop();
        }
        state = PREFETCHED;
    }

    public synchronized void deallocate() {
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (sequencer != null) {
            sequencer.removeMetaEventListener(this);
            sequencer.close();
        }
        state = CLOSED;
        MIDletBridge.removeMediaPlayer(this);
    }

    public synchronized void setLoopCount(int count) {
        loopCount = count;
        loopsLeft = count;
    }

    public synchronized long setMediaTime(long now) {
        if (sequencer == null) {
            return 0;
        }
        long length = sequencer.getMicrosecondLength();
        sequencer.setTickPosition(length == 0 ? 0 : now * sequencer.getTickLength() / length);
        return sequencer.getMicrosecondPosition();
    }

    public synchronized long getMediaTime() {
        return (sequencer == null) ? 0 : sequencer.getMicrosecondPosition();
    }

    public synchronized long getDuration() {
        return (sequencer == null) ? TIME_UNKNOWN : sequencer.getMicrosecondLength();
    }

    public synchronized int getState() {
        return state;
    }

    public String getContentType() {
        return contentType;
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control getControl(String controlType) {
        return null;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    /**
     * The sequencer's own thread calls this at the end of the track: plays again while loops
     * remain, else stops at the end, rewinds and tells the listeners.
     */
    public void meta(MetaMessage message) {
        if (message.getType() != END_OF_TRACK) {
            return;
        }
        Long endTime;
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            endTime = new Long(sequencer.getMicrosecondPosition());
            sequencer.stop();
            sequencer.setTickPosition(0);
            if (loopsLeft < 0 || --loopsLeft > 0) {
                sequencer.start();
                return;
            }
            loopsLeft = loopCount;
            state = PREFETCHED;
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.elementAt(i).playerUpdate(this, PlayerListener.END_OF_MEDIA, endTime);
        }
    }
}
