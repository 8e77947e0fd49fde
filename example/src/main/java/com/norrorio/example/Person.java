/*
 * Fact with a name and an age, set once by the constructor with no setters, that the example
 * application passes to RuleService.fire.
 */
package com.norrorio.example;

public class Person {

    private final String name;

    private final int age;

    public Person(String name, int age) {
        this.name = name;
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }
}
