/*
 * Starts the Spring Boot context, takes its RuleService bean and fires one Person built from the
 * first two command-line arguments, read as name and age, then prints how many rules fired.
 */
package com.norrorio.example;

import com.norrorio.fast.drools.service.RuleService;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Fires one Person, built from the arguments NAME AGE, against rules/person.drl.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        RuleService ruleService = SpringApplication.run(ExampleApplication.class, args).getBean(RuleService.class);
        // Needs at least two arguments: with fewer, this throws ArrayIndexOutOfBoundsException,
        // and an age that is not an integer throws NumberFormatException, both after the context
        // has already started.
        int fired = ruleService.fire(new Person(args[0], Integer.parseInt(args[1])));
        System.out.println("Rules fired: " + fired);
    }
}
