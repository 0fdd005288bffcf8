/*
 * Maps one note. Gson fills noteDetail from the noteDetail object, giving the note's location,
 * time stamp, text and poster, all kept as the strings sent.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

public class NoteDetailResponse extends Response {

    @SerializedName("noteDetail")
    private NoteDetail noteDetail;

    public NoteDetail getNoteDetail() {
        return noteDetail;
    }

    public void setNoteDetail(NoteDetail noteDetail) {
        this.noteDetail = noteDetail;
    }

    /**
     * Unlike the entries of NotesResponse, this carries no note id and adds posted_by. Every field
     * is a String and stays null when its key is absent.
     */
    public class NoteDetail {
        @SerializedName("location")
        String location;

        @SerializedName("time_stamp")
        String timeStamp;

        @SerializedName("detail")
        String detail;

        @SerializedName("posted_by")
        String postedBy;

        public String getLocation() {
            return location;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getDetail() {
            return detail;
        }

        public String getPostedBy() {
            return postedBy;
        }
    }
}
