/*
 * Plain data holder for one course's detail: the course record, a purchase flag, a last-lesson
 * string and a list of sections, each holding its lessons. Nested static classes form the tree
 * course, then sections, then lessons, with tags hanging under the course. All fields start at
 * Java defaults (0 for numbers, null for strings and lists) and change only through the setters.
 * Nothing here checks or derives values, and each toString walks the nested objects by calling
 * their own toString.
 */
package com.prilato.xiangxue.bean;

import java.util.List;

public class CourseDetailBean {

    private CourseBean course;
    /**
     * Stored as a raw int; this class gives no meaning to its values, and it stays 0 when never
     * set.
     */
    private int isbuy;
    private String lastlesson;
    /**
     * Null until setSection is called; getSection then returns the same list object that was
     * passed in, so callers share it.
     */
    private List<SectionBean> section;

    public String getLastlesson() {
        return lastlesson;
    }

    public void setLastlesson(String lastlesson) {
        this.lastlesson = lastlesson;
    }

    public CourseBean getCourse() {
        return course;
    }

    public void setCourse(CourseBean course) {
        this.course = course;
    }

    public int getIsbuy() {
        return isbuy;
    }

    public void setIsbuy(int isbuy) {
        this.isbuy = isbuy;
    }

    public List<SectionBean> getSection() {
        return section;
    }

    public void setSection(List<SectionBean> section) {
        this.section = section;
    }

    @Override
    public String toString() {
        // Prints the nested course and the section list through their own toString methods; unset
        // strings print as 'null' inside quotes, for example lastlesson='null'.
        return "CourseDetailBean{" +
                "course=" + course +
                ", isbuy=" + isbuy +
                ", lastlesson='" + lastlesson + '\'' +
                ", section=" + section +
                '}';
    }

    /**
     * Course record with text fields, counters and a tag list. Prices, score and all date and time
     * values are kept as strings, so any arithmetic or date handling must parse them first.
     */
    public static class CourseBean {

        private int id;
        private String avatar;
        private String teacher;
        private String type;
        private String title;
        /**
         * Price fields are Strings, not numbers; a value such as "99.00" stays text here.
         */
        private String oldprice;
        private String price;
        private String miniAbout;
        private String about;
        private int studentNum;
        private int pubLevel;
        /**
         * This field and chatroomid below are two separate fields with separate accessors
         * (getChatroomId and getChatroomid); setting one leaves the other unchanged, and toString
         * prints both.
         */
        private String chatroomId;
        private String aboutcontent;
        private String comment_score;
        /**
         * Start and end are each split into a time string and a separate year string; nothing here
         * combines or validates them.
         */
        private String startTime;
        private String startYear;
        private String endTime;
        private String endYear;
        /**
         * Plain int with no checked range; 0 when unset.
         */
        private int play_status;
        private String chatroomid;
        /**
         * The one field that toString leaves out of its output.
         */
        private String thumb;
        /**
         * Null until set; toString then prints it as tags=null.
         */
        private List<TagsBean> tags;

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public int getPlay_status() {
            return play_status;
        }

        public void setPlay_status(int play_status) {
            this.play_status = play_status;
        }

        public String getChatroomid() {
            return chatroomid;
        }

        public void setChatroomid(String chatroomid) {
            this.chatroomid = chatroomid;
        }

        public String getStartYear() {
            return startYear;
        }

        public void setStartYear(String startYear) {
            this.startYear = startYear;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getEndYear() {
            return endYear;
        }

        public void setEndYear(String endYear) {
            this.endYear = endYear;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getChatroomId() {
            return chatroomId;
        }

        public void setChatroomId(String chatroomId) {
            this.chatroomId = chatroomId;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getComment_score() {
            return comment_score;
        }

        public void setComment_score(String comment_score) {
            this.comment_score = comment_score;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }



        public String getTeacher() {
            return teacher;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getOldprice() {
            return oldprice;
        }

        public void setOldprice(String oldprice) {
            this.oldprice = oldprice;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getMiniAbout() {
            return miniAbout;
        }

        public void setMiniAbout(String miniAbout) {
            this.miniAbout = miniAbout;
        }

        public String getAbout() {
            return about;
        }

        public void setAbout(String about) {
            this.about = about;
        }

        public int getStudentNum() {
            return studentNum;
        }

        public void setStudentNum(int studentNum) {
            this.studentNum = studentNum;
        }

        public int getPubLevel() {
            return pubLevel;
        }

        public void setPubLevel(int pubLevel) {
            this.pubLevel = pubLevel;
        }



        public String getAboutcontent() {
            return aboutcontent;
        }

        public void setAboutcontent(String aboutcontent) {
            this.aboutcontent = aboutcontent;
        }


        public List<TagsBean> getTags() {
            return tags;
        }

        public void setTags(List<TagsBean> tags) {
            this.tags = tags;
        }

        @Override
        public String toString() {
            // Builds one line with every field except thumb; for a course where only id=5 was set,
            // it starts "CourseBean{id=5, avatar='null', teacher='null'" and ends "tags=null}".
            return "CourseBean{" +
                    "id=" + id +
                    ", avatar='" + avatar + '\'' +
                    ", teacher='" + teacher + '\'' +
                    ", type='" + type + '\'' +
                    ", title='" + title + '\'' +
                    ", oldprice='" + oldprice + '\'' +
                    ", price='" + price + '\'' +
                    ", miniAbout='" + miniAbout + '\'' +
                    ", about='" + about + '\'' +
                    ", studentNum=" + studentNum +
                    ", pubLevel=" + pubLevel +
                    ", chatroomId='" + chatroomId + '\'' +
                    ", aboutcontent='" + aboutcontent + '\'' +
                    ", comment_score='" + comment_score + '\'' +
                    ", startTime='" + startTime + '\'' +
                    ", startYear='" + startYear + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", endYear='" + endYear + '\'' +
                    ", play_status=" + play_status +
                    ", chatroomid='" + chatroomid + '\'' +
                    ", tags=" + tags +
                    '}';
        }

        /**
         * One tag: an int id and its name.
         */
        public static class TagsBean {

            private int tagid;
            private String tagname;

            public int getTagid() {
                return tagid;
            }

            public void setTagid(int tagid) {
                this.tagid = tagid;
            }

            public String getTagname() {
                return tagname;
            }

            public void setTagname(String tagname) {
                this.tagname = tagname;
            }

            @Override
            public String toString() {
                return "TagsBean{" +
                        "tagid=" + tagid +
                        ", tagname='" + tagname + '\'' +
                        '}';
            }
        }
    }

    /**
     * One section: an id, a name and its ordered list of lessons, which is null until setLesson is
     * called.
     */
    public static class SectionBean {

        private int id;
        private String sectionname;
        private List<LessonBean> lesson;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getSectionname() {
            return sectionname;
        }

        public void setSectionname(String sectionname) {
            this.sectionname = sectionname;
        }

        public List<LessonBean> getLesson() {
            return lesson;
        }

        public void setLesson(List<LessonBean> lesson) {
            this.lesson = lesson;
        }

        @Override
        public String toString() {
            return "SectionBean{" +
                    "id=" + id +
                    ", sectionname='" + sectionname + '\'' +
                    ", lesson=" + lesson +
                    '}';
        }

        /**
         * One lesson entry; it refers to its course and media by int ids and carries flags and
         * sizes as plain numbers with no checks.
         */
        public static class LessonBean {

            private int lessonid;
            private int courseId;
            private int mediaId;
            private String title;
            private String startTime;
            /**
             * Int flag kept as given; nothing here reads it or limits it to 0 or 1.
             */
            private int free;
            /**
             * An int holds values up to 2,147,483,647; this class fixes no unit for it.
             */
            private int videotime;
            /**
             * A long rather than an int, so sizes above 2,147,483,647 fit without overflow.
             */
            private long filesize;
            private String chatroomId;
            /**
             * Lesson-level status, separate from the course-level play_status; each keeps its own
             * value.
             */
            private int play_status;

            public String getChatroomId() {
                return chatroomId;
            }

            public void setChatroomId(String chatroomId) {
                this.chatroomId = chatroomId;
            }

            public int getPlay_status() {
                return play_status;
            }

            public void setPlay_status(int play_status) {
                this.play_status = play_status;
            }

            public long getFilesize() {
                return filesize;
            }

            public void setFilesize(long filesize) {
                this.filesize = filesize;
            }

            public int getLessonid() {
                return lessonid;
            }

            public void setLessonid(int lessonid) {
                this.lessonid = lessonid;
            }

            public int getCourseId() {
                return courseId;
            }

            public void setCourseId(int courseId) {
                this.courseId = courseId;
            }

            public int getMediaId() {
                return mediaId;
            }

            public void setMediaId(int mediaId) {
                this.mediaId = mediaId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public int getFree() {
                return free;
            }

            public void setFree(int free) {
                this.free = free;
            }

            public int getVideotime() {
                return videotime;
            }

            public void setVideotime(int videotime) {
                this.videotime = videotime;
            }



            @Override
            public String toString() {
                // Lists every lesson field, including chatroomId and play_status; filesize prints
                // as a plain long, for example filesize=1048576.
                return "LessonBean{" +
                        "lessonid=" + lessonid +
                        ", courseId=" + courseId +
                        ", mediaId=" + mediaId +
                        ", title='" + title + '\'' +
                        ", startTime='" + startTime + '\'' +
                        ", free=" + free +
                        ", videotime=" + videotime +
                        ", filesize=" + filesize +
                        ", chatroomId='" + chatroomId + '\'' +
                        ", play_status=" + play_status +
                        '}';
            }
        }
    }
}
