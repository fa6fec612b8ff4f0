/*
 * Plays one MIDI resource through a single static Player, with the mute flag and volume persisted
 * in a record store. The static block loads both settings once, and setMuted saves them and then
 * starts or stops playback. setMusicPath and setLoopCount only store values that the next
 * startPlayback reads; within this class playback starts only through setMuted(false).
 */
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * 背景音乐播放器，负责 MIDI 音频的播放与停止。
 */
public final class MusicPlayer {
    private static Player player;
    private static VolumeControl volumeControl;
    private static String musicPath;
    private static int loopCount = -1;
    private static int volume;
    private static boolean muted;

    static {
        // With no record, muted is false and volume 50 and nothing is written; if opening or
        // reading throws, both fields keep their defaults, false and 0.
        final String recordStoreName = "YXVkaW8=";
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);

            if (recordStore.getNumRecords() > 0) {
                final byte[] bytes = recordStore.getRecord(1);
                muted = bytes[0] == 1;
                // Record 1 holds two bytes: the mute flag, 1 meaning muted, then the volume.
                volume = bytes[1];
            } else {
                muted = false;
                volume = 50;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }


    /**
     * 设置静音状态，同步持久化并启停对应播放器。
     */
    public static void setMuted(final boolean muted) {
        MusicPlayer.muted = muted;
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("YXVkaW8=", true);
            // volume is cast to byte, so only values from 0 to 127 read back unchanged at load.
            final byte[] record = new byte[]{(byte) (muted ? 1 : 0), (byte) volume};

            // Record IDs in a new store start at 1, so the first addRecord creates the record the
            // static block reads.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(record, 0, record.length);
            } else {
                recordStore.setRecord(1, record, 0, record.length);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        if (muted) {
            stopPlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * 设置资源包内的 MIDI 音频路径。
     */
    public static void setMusicPath(final String path) {
        musicPath = path;
    }

    /**
     * 设置循环次数，下次开始播放时生效。
     */
    public static void setLoopCount(final int loopCount) {
        MusicPlayer.loopCount = loopCount;
    }

    private static void startPlayback() {
        // Returning while a player exists keeps repeated calls from creating a second one.
        if (muted || player != null) {
            return;
        }

        if (musicPath == null) {
            return;
        }

        try {
            player = Manager.createPlayer(musicPath.getClass().getResourceAsStream(musicPath), "audio/midi");
            // The default -1 makes the player loop indefinitely.
            player.setLoopCount(loopCount);
            player.start();
            final Control control = player.getControl("VolumeControl");
            // Without a volume control the player keeps playing at its own level and volumeControl
            // stays null.
            if (control == null) {
                return;
            }
            volumeControl = (VolumeControl) control;
            volumeControl.setLevel(volume);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void stopPlayback() {
        if (player == null) {
            return;
        }

        try {
            player.stop();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Closed and cleared even when stop throws, so a later startPlayback can create a new
        // player.
        player.close();
        player = null;
        volumeControl = null;
    }
}
