/*
 * Describes one calendar cell: its date as separate day, month and year numbers, a background
 * value, and flags for the current day, holidays, off days, reports, notes and edits at three
 * levels. It carries no JSON annotations. All fields are primitives, so a new Day starts with
 * every flag false and every number 0 until setters run; nothing checks the date values for range.
 */
package com.mellavex.models;

import java.io.Serializable;

public class Day implements Serializable{

    private int cellBackGround ;

    /**
     * Reads isEditedByLevel1, which is declared below with the other flags; this getter and its
     * setter sit above the field list but behave like the level 2 and 3 pairs.
     */
    public boolean isEditedByLevel1() {
        return isEditedByLevel1;
    }

    public void setEditedByLevel1(boolean editedByLevel1) {
        this.isEditedByLevel1 = editedByLevel1;
    }

    private boolean currentDay ;
    private boolean holiday ;
    private boolean offDay ;
    private boolean report;
    private boolean note;
    private boolean isEditedByLevel1;
    private boolean isEditedByLevel2;
    private boolean isEditedByLevel3;
    private int dayOfMonth;
    private int month;
    private int year;


    public boolean isCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public boolean isOffDay() {
        return offDay;
    }

    public void setOffDay(boolean offDay) {
        this.offDay = offDay;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * isHasReport and setHasReport read and write the field report, and hasNote reads note, so
     * these accessor names differ from the field names.
     */
    public boolean isHasReport() {
        return report;
    }

    public void setHasReport(boolean report) {
        this.report = report;
    }

    public boolean hasNote() {
        return note;
    }

    public void setNote(boolean note) {
        this.note = note;
    }

    public boolean isEditedByLevel2() {
        return isEditedByLevel2;
    }

    public void setEditedByLevel2(boolean editedByLevel2) {
        this.isEditedByLevel2 = editedByLevel2;
    }

    public boolean isEditedByLevel3() {
        return isEditedByLevel3;
    }

    public void setEditedByLevel3(boolean editedByLevel3) {
        this.isEditedByLevel3 = editedByLevel3;
    }

    public int getCellBackGround() {
        return cellBackGround;
    }

    public void setCellBackGround(int cellBackGround) {
        this.cellBackGround = cellBackGround;
    }
}
