/*
 * Builds a format-1 standard MIDI file. writeToFile or createMediaOutputStream writes the header
 * chunk and a first track holding tempo, key and time signature. appendToFile or writeToStream
 * then adds one track of the events queued by the add methods. Events are kept as int arrays that
 * each start with their delta time, and toBytes narrows them to bytes on output. tempoEvent, bpm
 * and trackCount are static, so each constructor call changes them for every instance.
 */
package app.midi;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class MidiFileWriter
{
    static int bpm = 60;
    static int trackCount = 1;
    final static int[] headerBytes = new int[]
            { 0x4D, 0x54, 0x68, 0x64, 0x00, 0x00, 0x00, 0x06, 0x00, 0x00, 0x00, 0x01, 0x00, 0x10, 0x4D, 0x54, 0x72, 0x6B };

    /**
     * Closes each track: a one-tick delta, then the end-of-track meta event with zero data length.
     */
    final static int[] endOfTrackEvent = new int[]
            { 0x01, 0xFF, 0x2F , 0x00 };

    /**
     * Not final: each constructor overwrites bytes 4 to 6 with the tempo in microseconds per beat,
     * big-endian.
     */
    static int[] tempoEvent = new int[]
            { 0x00, 0xFF, 0x51, 0x03, 0x0F, 0x42, 0x40 };

    final static int[] keySignatureEvent = new int[]
            { 0x00, 0xFF, 0x59, 0x02, 0x00, 0x00 };

    final static int[] timeSignatureEvent = new int[]
            { 0x00, 0xFF, 0x58, 0x04, 0x04, 0x02, 0x30, 0x08 };

    final static int[] trackHeader = new int[]
            { 0x4D, 0x54, 0x72, 0x6B }; //MTrk

    /**
     * Each element is an int[] for one event that already holds its delta-time bytes; the track
     * writers sum these lengths to get the chunk length.
     */
    protected Vector events;
    int channel;

    protected static byte[] toBytes(int[] i)
    {
        int len = i.length;
        byte[] bts = new byte[i.length];
        for (int x = 0; x < len; x++)
        {
            bts[x] = (byte) (i[x]);
        }
        return bts;
    }

    /**
     * Queues a meta event of type 3 at delta 0, followed by its length and one value per char.
     * toBytes keeps only the low byte of each value, so the text must be single-byte characters
     * and at most 127 long for the length to read as one byte.
     */
    public void addTextEvent(String text)
    {
        char[] letters = text.toCharArray();
        int[] letterBytes = new int[letters.length + 4];
        letterBytes[0] = 0;
        letterBytes[1] = 255;
        letterBytes[2] = 3;
        letterBytes[3] = letters.length;

        int c = 0;
        while (c < letters.length)
        {
            letterBytes[c + 4] = letters[c];
            c++;
        }
        events.add(letterBytes);
    }

    FileOutputStream fileStream;
    OutputStream outputStream;

    public void close() throws IOException {
        fileStream.close();
    }

    public void addNoteOff(int timestamp, int note)
    {
        int[] result = new int[4];
        // timestamp is the gap since the previous event in ticks, not an absolute time.
        result[0] = timestamp; //delta time
        // Status is 0x80 plus channel, so channel must be 0 to 15 to stay a note-off status.
        result[1] = channel + 0x80;
        result[2] = note;
        result[3] = 0;
        events.add(withDeltaTime(result));
    }

    public void addNoteOn(int timestamp, int note, int velocity)
    {
        int[] result = new int[4];
        result[0] = timestamp; //delta time
        // Same layout as addNoteOff with status 0x90; in standard MIDI, a velocity of 0 here is
        // also read as a note-off.
        result[1] = channel + 0x90;
        result[2] = note;
        result[3] = velocity;
        events.add(withDeltaTime(result));
    }

    /**
     * The delta time at index 0 is written as a variable-length quantity: seven bits a byte, the
     * high bit set on every byte but the last, so 200 becomes 0x81 0x48.
     */
    protected static int[] withDeltaTime(int[] event)
    {
        int size = 1;
        // Counts seven-bit groups and needs a non-negative delta, since an arithmetic shift of a
        // negative value never reaches zero. For 200, 200>>7 is 1, so size becomes 2, and 200>>14
        // is 0, which stops the loop.
        while (event[0] >> (7 * size) != 0)
        {
            size++;
        }
        int[] bytes = new int[size + event.length - 1];
        for (int x = 0; x < size; x++)
        {
            // Writes the groups from high to low. For 200: x=0 gives 1|0x80=0x81, and x=1 gives
            // 200&0x7F=0x48 with no high bit.
            bytes[x] = ((event[0] >> (7 * (size - 1 - x))) & 0x7F) | (x < size - 1 ? 0x80 : 0);
        }
        // Copies the status and data bytes after the encoded delta.
        System.arraycopy(event, 1, bytes, size, event.length - 1);
        return bytes;
    }

    public void addProgramChange(int program)
    {
        // Delta 0 already fits in one byte, so this event skips withDeltaTime; a program change
        // has one data byte, hence three entries.
        int[] result = new int[3];
        result[0] = 0;
        result[1] = channel + 0xC0;
        result[2] = program;
        events.add(result);
    }

    int[] headerChunk;

    /**
     * Assigns the static bpm, so the value is shared by all instances.
     */
    public MidiFileWriter(int bpm, int channel)
    {
        this.bpm = bpm;
        this.channel = channel;
        // bpm must be nonzero. For bpm 120 this gives 500000, hex 7a120, which is padded and cut
        // to 07a120, so b1=0x07, b2=0xA1, b3=0x20. Below bpm 4 the value needs more than six hex
        // digits and only the low six are kept.
        int microSecPerBeat = 60000000 / bpm;
        String beat = "00000000" + Integer.toString(microSecPerBeat, 16);
        String beat2 = beat.substring(beat.length() - 6); //removes the leading zeros
        int b1 = (int)Long.parseLong(beat2.substring(0, 2), 16);
        int b2 = (int)Long.parseLong(beat2.substring(2, 4), 16);
        int b3 = (int)Long.parseLong(beat2.substring(4, 6), 16);

        // Writes into the static array, so the tempo written by any instance is the one from the
        // latest constructor call.
        tempoEvent[0] = 0x00;
        tempoEvent[1] = 0xFF;
        tempoEvent[2] = 0x51;
        tempoEvent[3] = 0x03;
        tempoEvent[4] = b1;
        tempoEvent[5] = b2;
        tempoEvent[6] = b3;

        events = new Vector();
        // The track count is fixed at 2: the tempo track from writeToFile plus one appended track.
        headerChunk = new int[]{ 0x4D, 0x54, 0x68, 0x64, 0x00, 0x00, 0x00, 0x06,
                0x00, 0x01, 0x00, 2, 0x00, 0x10};
    }

    public MidiFileWriter(int trackCount, int bpm, int channel)
    {
        this.bpm = bpm;
        this.channel = channel;
        this.trackCount = trackCount;
        int microSecPerBeat = 60000000 / bpm;
        String beat = "00000000" + Integer.toString(microSecPerBeat, 16);
        String beat2 = beat.substring(beat.length() - 6); //removes the leading zeros
        int b1 = (int)Long.parseLong(beat2.substring(0, 2), 16);
        int b2 = (int)Long.parseLong(beat2.substring(2, 4), 16);
        int b3 = (int)Long.parseLong(beat2.substring(4, 6), 16);

        tempoEvent[0] = 0x00;
        tempoEvent[1] = 0xFF;
        tempoEvent[2] = 0x51;
        tempoEvent[3] = 0x03;
        tempoEvent[4] = b1;
        tempoEvent[5] = b2;
        tempoEvent[6] = b3;

        events = new Vector();
        // One track comes from writeToFile, plus one more for each of the trackCount appended
        // tracks.
        headerChunk = new int[]{ 0x4D, 0x54, 0x68, 0x64, 0x00, 0x00, 0x00, 0x06,
                0x00, 0x01, 0x00, trackCount + 1, 0x00, 0x10};
    }

    /**
     * Creates or truncates the file, then writes the header chunk and the tempo track.
     * appendToFile opens its own appending stream on the same path, so this must run first.
     */
    public void writeToFile(String path) throws IOException
    {
        fileStream = new FileOutputStream(path);
        fileStream.write(toBytes(headerChunk));
        fileStream.write(toBytes(trackHeader));
        // 4+7+6+8 gives 25 bytes.
        int trackLength = endOfTrackEvent.length + tempoEvent.length +
                keySignatureEvent.length + timeSignatureEvent.length;

        // Only the two low bytes of the four-byte big-endian length are computed and the first two
        // are written as zero, covering lengths up to 65535; 25 gives highByte 0 and lowByte 25.
        int highByte = trackLength / 256;
        int lowByte = (trackLength) - (highByte * 256);

        fileStream.write(0);
        fileStream.write(0);
        fileStream.write((byte)highByte);
            fileStream.write((byte)lowByte);

        fileStream.write(toBytes(tempoEvent));
        fileStream.write(toBytes(keySignatureEvent));
        fileStream.write(toBytes(timeSignatureEvent));

        fileStream.write(toBytes(endOfTrackEvent));
    }

    /**
     * The stream is returned still open so writeToStream can add tracks. Below API 29 the field is
     * returned unchanged, which may be null; a failed insert or header write throws IOException.
     */
    public OutputStream createMediaOutputStream(String path, ContentResolver contentResolver) throws IOException
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {

                ContentValues resolverContent = new ContentValues();
                // The entry is placed under Music/ with the given path as its display name.
                resolverContent.put(MediaStore.Audio.Media.DISPLAY_NAME, path);
                resolverContent.put(MediaStore.Audio.Media.MIME_TYPE, "audio/midi");
                resolverContent.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
                Uri audioUri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, resolverContent);

                outputStream = contentResolver.openOutputStream(audioUri);

                // Writes the same header and tempo track as writeToFile.
                outputStream.write(toBytes(headerChunk));
                outputStream.write(toBytes(trackHeader));
                int trackLength = endOfTrackEvent.length + tempoEvent.length +
                        keySignatureEvent.length + timeSignatureEvent.length;

                int highByte = trackLength / 256;
                int lowByte = (trackLength) - (highByte * 256);

                outputStream.write(0);
                outputStream.write(0);
                outputStream.write((byte) highByte);
                outputStream.write((byte) lowByte);

                outputStream.write(toBytes(tempoEvent));
                outputStream.write(toBytes(keySignatureEvent));
                outputStream.write(toBytes(timeSignatureEvent));

                outputStream.write(toBytes(endOfTrackEvent));
            }
            catch (Exception ex)
            {
                throw new IOException(ex);
            }
        }
        return outputStream;
    }

    public void appendToFile(String path) throws IOException
    {
        // Append mode keeps the header and earlier tracks; the new stream replaces fileStream,
        // which is what close() closes.
        fileStream = new FileOutputStream(path, true);

        fileStream.write(toBytes(trackHeader));

        // The length starts at the end-of-track bytes and adds each event. One note-on at delta
        // 200 is 5 bytes, so the length is 9.
        int trackLength = endOfTrackEvent.length;

        for (int c = 0; c < events.size(); c++)
        {
            int[] event = (int[])events.elementAt(c);
            trackLength = trackLength + event.length;
        }

        int highByte = trackLength / 256;
        int lowByte = (trackLength) - (highByte * 256);

        fileStream.write(0);
        fileStream.write(0);
        fileStream.write((byte)highByte);
        fileStream.write((byte)lowByte);

        for (int c = 0; c < events.size(); c++)
        {
            fileStream.write(toBytes((int[])events.elementAt(c)));
        }

        fileStream.write(toBytes(endOfTrackEvent));
    }

    /**
     * Does nothing below API 29; a failed write throws IOException.
     */
    public void writeToStream(OutputStream outputStream) throws IOException
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {

                // Same track layout as appendToFile. The caller keeps the stream and closes it;
                // this method does not.
                outputStream.write(toBytes(trackHeader));

                int trackLength = endOfTrackEvent.length;

                for (int c = 0; c < events.size(); c++) {
                    int[] event = (int[]) events.elementAt(c);
                    trackLength = trackLength + event.length;
                }

                int highByte = trackLength / 256;
                int lowByte = (trackLength) - (highByte * 256);

                outputStream.write(0);
                outputStream.write(0);
                outputStream.write((byte) highByte);
                outputStream.write((byte) lowByte);

                for (int c = 0; c < events.size(); c++) {
                    outputStream.write(toBytes((int[]) events.elementAt(c)));
                }

                outputStream.write(toBytes(endOfTrackEvent));

            }
            catch (Exception ex)
            {
                throw new IOException(ex);
            }
        }
    }
}
