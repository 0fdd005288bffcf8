/*
 * Maps the notes list. Gson reads the array under notes into Notes entries, and each entry pairs a
 * numeric note id with the location name, the text and the time stamp.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

public class NotesResponse extends Response {

    @SerializedName("notes")
    private List<Notes> notesList;

    /**
     * Null when the reply lacks the notes key.
     */
    public List<Notes> getNotesList() {
        return notesList;
    }

    public void setNotesList(List<Notes> notesList) {
        this.notesList = notesList;
    }

    /**
     * location is the name of the note's location, not its id. time_stamp is
     * yyyy-MM-dd'T'HH:mm:ss.
     */
    public class Notes {
        /**
         * A BigInteger, so ids of any size parse without overflow. A missing note_id leaves the
         * field null.
         */
        @SerializedName("note_id")
        BigInteger noteId;

        @SerializedName("location")
        String location;

        @SerializedName("detail")
        String detail;

        @SerializedName("time_stamp")
        String timeStamp;

        public BigInteger getNoteId() {
            return noteId;
        }

        public String getLocation() {
            return location;
        }

        public String getDetail() {
            return detail;
        }

        public String getTimeStamp() {
            return timeStamp;
        }
    }
}
