/*
 * Plain data holder for one log entry with Lombok-generated accessors, toString and constructors.
 * The all-args constructor takes the fields in declaration order.
 */
package com.lordetia.corp.libs.godoweb.base.entities;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class LogFile {

    public String id;

    public LogFileType logFileType;

    public String fileName;

    public String absolutePath;
}
