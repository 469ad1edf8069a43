/*
 * Keeps at most a fixed number of values in a singly linked list, oldest at the head and newest at
 * the tail. When an add would go past the capacity, the head is dropped first. toList copies the
 * values out in insertion order.
 */
package com.netease.nimlib.argcheck;

import java.util.ArrayList;
import java.util.List;

public class BoundedQueue<T> {
    private Node head;
    private Node tail;
    private final int capacity;
    private int size = 0;

    public BoundedQueue(int capacity) {
        // A capacity of zero or less is rejected, so add always has room for at least one value.
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity invalid");
        }
        this.capacity = capacity;
    }

    private void appendNode(T value) {
        // When the queue is empty, head and tail are both set to the new node. This replaces any
        // tail left behind by removeFirst.
        if (size == 0) {
            head = new Node();
            head.value = value;
            tail = head;
            size++;
        } else if (size > 0) {
            Node n = new Node();
            n.value = value;
            tail.next = n;
            tail = n;
            size++;
        }
    }

    // When full, the oldest element is dropped to make room.
    public void add(T value) {
        // With capacity 3 holding a, b, c, adding d removes a first and leaves b, c, d.
        if (getSize() == capacity) {
            removeFirst();
            appendNode(value);
        } else {
            appendNode(value);
        }
    }

    public List<T> toList() {
        List l = new ArrayList<T>(getSize());
        Node n = head;
        while (n != null) {
            l.add(n.value);
            n = n.next;
        }
        return l;
    }

    public T removeFirst() {
        // Removing from an empty queue throws instead of returning null.
        if (size == 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        T value = head.value;
        head = head.next;
        size--;
        return value;
    }

    public int getSize() {
        return size;
    }

    public class Node {
        T value;
        Node next;

        private Node() {}
    }
}
