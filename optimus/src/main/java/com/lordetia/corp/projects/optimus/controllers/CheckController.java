/*
 * Declares an empty Spring MVC controller bean with no request mappings.
 */
package com.lordetia.corp.projects.optimus.controllers;

import org.springframework.stereotype.Controller;

@Controller
public class CheckController {
}
