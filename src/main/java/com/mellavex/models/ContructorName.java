/*
 * Holds one name-and-id pair tied to a project, as parsed by Gson from the keys in each
 * @SerializedName; its getters and setters only read and write the three strings.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContructorName {

        @Expose
        @SerializedName("contructorName")
        private String contructorName;
        @Expose
        @SerializedName("contructorNameId")
        private String contructorNameId;
        /**
         * Links the entry to a project; a missing key leaves it null.
         */
        @Expose
        @SerializedName("projectId")
        private String projectId;

        public String getContructorName() {
                return contructorName;
        }

        public void setContructorName(String contructorName) {
                this.contructorName = contructorName;
        }

        public String getContructorNameId() {
                return contructorNameId;
        }

        public void setContructorNameId(String contructorNameId) {
                this.contructorNameId = contructorNameId;
        }

        public String getProjectId() {
                return projectId;
        }

        public void setProjectId(String projectId) {
                this.projectId = projectId;
        }

}
