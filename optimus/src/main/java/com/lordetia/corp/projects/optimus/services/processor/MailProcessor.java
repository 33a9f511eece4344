/*
 * Sends one plain-text mail per run: process copies each parameter into a map by key, so a later
 * duplicate key replaces an earlier one, reads to, subject and text from it, and hands the message
 * to JavaMailSender with the sender taken from the app.metainfo.mail.from property.
 */
package com.lordetia.corp.projects.optimus.services.processor;

import com.lordetia.corp.projects.optimus.entities.Parameter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Component;

/**
 * Sends a mail through the application's mail sender, from the address of its notices.
 */
@Component
public class MailProcessor implements Processor {

	@Autowired
	private JavaMailSender javaMailSender;

	@Resource
	private Properties properties;

	@Override
	public List<ParameterInfo> getParameters() {
		return Arrays.asList(new ParameterInfo("to", ParameterInfo.ParameterType.STRING),
				new ParameterInfo("subject", ParameterInfo.ParameterType.STRING),
				new ParameterInfo("text", ParameterInfo.ParameterType.STRING));
	}

	@Override
	public boolean isExtraParametersAllowed() {
		return false;
	}

	@Override
	public void process(List<Parameter> parameters) {
		Map<String, String> values = new HashMap<>();
		for (Parameter parameter : parameters) {
			values.put(parameter.getKey(), parameter.getValue());
		}
		SimpleMailMessage message = new SimpleMailMessage();
		message.setFrom(properties.getProperty("app.metainfo.mail.from"));
		message.setTo(values.get("to").split(",|;"));
		message.setSubject(values.get("subject"));
		message.setText(values.get("text"));
		javaMailSender.send(message);
	}
}
