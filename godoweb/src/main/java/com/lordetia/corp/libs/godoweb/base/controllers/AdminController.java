/*
 * Maps the /admin paths to view names, each guarded by its own role. The database and monitoring
 * pages share one embedded view and differ only in the url model attribute they pass it.
 */
package com.lordetia.corp.libs.godoweb.base.controllers;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/admin")
public class AdminController {

    @RequestMapping("")
    @RolesAllowed("GGC_VIEW_ACCESS_PANEL")
    public String info() {
        // A returned String is a view name, which the registered view resolvers turn into a page.
        return "admin/info";
    }

    @RequestMapping("logs")
    @RolesAllowed("GGC_VIEW_ACCESS_PANEL_LOGS")
    public String logs() {
        return "admin/logs";
    }

    @RequestMapping("database")
    @RolesAllowed("GGC_VIEW_ACCESS_PANEL_DATABASE")
    public ModelAndView database(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView("admin/embedded");
        // The embedded view gets the path to show from this url attribute. Monitoring passes
        // /monitoring the same way.
        mav.addObject("url", "/h2console");
        return mav;
    }

    @RequestMapping("monitoring")
    @RolesAllowed("GGC_VIEW_ACCESS_PANEL_MONITORING")
    public ModelAndView monitoring() {
        ModelAndView mav = new ModelAndView("admin/embedded");
        mav.addObject("url", "/monitoring");
        return mav;
    }
}
