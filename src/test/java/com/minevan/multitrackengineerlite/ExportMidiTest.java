/*
 * Tests for MIDI export. The first test sets a few drum hits, vocal notes and a chord, exports
 * through the options menu, and reads the saved file back from MediaStore. It then walks the
 * file's chunks. The second test writes a single track with MidiFileWriter straight to memory.
 * Both decode tracks with notesOn, which records note-on events as tick and key pairs. notesOn
 * also stores the last tempo meta event it meets in the tempo field, so the tempo assertion comes
 * after parsing.
 */
package com.minevan.multitrackengineerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.midi.MidiFileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportMidiTest {

    @Test
    public void exportWritesTheGridAsAStandardMidiFile() throws Exception {
        MainActivity activity = TestApp.start().get();
        PatternTrack kick = MainActivity.drumTracks.get(0);
        TestApp.click(kick.beats.get(0).enabledCheckBox);
        TestApp.click(kick.beats.get(8).enabledCheckBox);
        PatternTrack vocal = MainActivity.melodyTracks.get(0);
        vocal.beats.get(0).selectedNote = "C4";
        vocal.beats.get(4).selectedNote = "E4";
        activity.mainTrack.beats.get(2).selectedKey = "Am";
        // Menu item 2 is the export entry; the toast must name the sequence file under Music.
        shadowOf(activity).clickMenuItem(2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("MIDI saved to Music/sequence"));

        ByteBuffer midi = ByteBuffer.wrap(readBack(activity));
        // Standard MIDI header: "MThd", then the header length and format, which position 10
        // skips, then a track count of 7 and a division of 16 ticks per quarter note.
        assertEquals(0x4D546864, midi.getInt());
        midi.position(10);
        assertEquals(7, midi.getShort());
        assertEquals(16, midi.getShort());
        List<List<int[]>> tracks = new ArrayList<>();
        while (midi.hasRemaining()) {
            // Each track chunk starts with "MTrk" and a 4-byte length that notesOn uses to find
            // where the chunk ends.
            assertEquals(0x4D54726B, midi.getInt());
            tracks.add(notesOn(midi, midi.getInt()));
        }
        assertEquals(7, tracks.size());
        assertEquals("tempo 500000 us a beat", 500000, tempo);
        // Rows are 4 ticks apart: vocal row 0 is tick 0 with key 60, and row 4 is tick 16 with key
        // 64.
        assertOn(tracks.get(1), 0, 60);
        assertOn(tracks.get(1), 16, 64);
        // The Am set on key row 2 sounds at tick 8 as three keys: 69, 72 and 76.
        assertOn(tracks.get(5), 8, 69);
        assertOn(tracks.get(5), 8, 72);
        assertOn(tracks.get(5), 8, 76);
        // Kick rows 0 and 8 land at ticks 0 and 32 on key 35, and nothing else plays on that
        // track.
        assertOn(tracks.get(6), 0, 35);
        assertOn(tracks.get(6), 32, 35);
        assertEquals(2, tracks.get(6).size());
    }

    @Test
    public void aLongRestKeepsItsTicks() throws Exception {
        MidiFileWriter track = new MidiFileWriter(120, 0);
        // Deltas of 200 and 1000 both need two bytes of variable-length encoding, so the second
        // note-on must arrive at tick 200 + 1000 + 0 = 1200.
        track.addNoteOn(200, 60, 100);
        track.addNoteOff(1000, 60);
        track.addNoteOn(0, 62, 100);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        track.writeToStream(out);
        ByteBuffer midi = ByteBuffer.wrap(out.toByteArray());
        assertEquals(0x4D54726B, midi.getInt());
        List<int[]> notes = notesOn(midi, midi.getInt());
        assertOn(notes, 200, 60);
        assertOn(notes, 1200, 62);
        assertEquals(2, notes.size());
    }

    /**
     * Written by notesOn whenever it reads a tempo meta event (type 0x51); holds microseconds per
     * quarter note.
     */
    private int tempo;

    /**
     * The file as MediaStore holds it.
     */
    private static byte[] readBack(MainActivity activity) throws Exception {
        Uri music = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try (Cursor files = activity.getContentResolver().query(music, new String[] {MediaStore.Audio.Media._ID}, null, null, null)) {
            // Expects exactly one audio entry in MediaStore, the exported file; it is opened by
            // appending its _ID to the collection URI.
            assertEquals(1, files.getCount());
            files.moveToFirst();
            try (InputStream in = activity.getContentResolver().openInputStream(ContentUris.withAppendedId(music, files.getLong(0)))) {
                return in.readAllBytes();
            }
        }
    }

    /**
     * Reads one track's events and keeps each sounding note-on as {tick, key}.
     */
    private List<int[]> notesOn(ByteBuffer midi, int length) {
        List<int[]> on = new ArrayList<>();
        // Stops at the chunk end computed from the caller's length, leaving the buffer at the next
        // chunk's header.
        int end = midi.position() + length;
        int tick = 0;
        while (midi.position() < end) {
            int delta = 0;
            int b;
            // Variable-length delta: seven bits per byte, and a set high bit means more bytes
            // follow; 0x87 0x68 gives (7 << 7) | 0x68 = 1000.
            do {
                b = midi.get() & 0xFF;
                delta = (delta << 7) | (b & 0x7F);
            } while (b >= 0x80);
            tick += delta;
            int status = midi.get() & 0xFF;
            // Meta event: a type byte, one length byte, then the data; a tempo event carries three
            // big-endian bytes.
            if (status == 0xFF) {
                int type = midi.get() & 0xFF;
                byte[] data = new byte[midi.get() & 0xFF];
                midi.get(data);
                if (type == 0x51) {
                    tempo = ((data[0] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
                }
            } else if ((status & 0xF0) == 0xC0) {
                midi.get();
            } else {
                int key = midi.get();
                int velocity = midi.get();
                // A note-on with velocity 0 counts as a note-off and is not recorded.
                if ((status & 0xF0) == 0x90 && velocity > 0) {
                    on.add(new int[] {tick, key});
                }
            }
        }
        return on;
    }

    /**
     * Passes if any recorded note matches both tick and key; otherwise it fails with a message
     * naming them.
     */
    private static void assertOn(List<int[]> notes, int tick, int key) {
        for (int[] note : notes) {
            if (note[0] == tick && note[1] == key) {
                return;
            }
        }
        throw new AssertionError("no note " + key + " at tick " + tick);
    }
}
