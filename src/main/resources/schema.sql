-- The box office's database: every table and column that the program reads or writes.
CREATE DATABASE IF NOT EXISTS in2033t07;
USE in2033t07;

CREATE TABLE IF NOT EXISTS Calendar (
    EventID VARCHAR(50) PRIMARY KEY,
    Name VARCHAR(255),
    Type VARCHAR(50),
    PerformanceSpace VARCHAR(50),
    Date DATE,
    Time TIME,
    Price DECIMAL(10, 2)
);

CREATE TABLE IF NOT EXISTS Customer (
    CustomerID VARCHAR(50) PRIMARY KEY,
    Name VARCHAR(255),
    Email VARCHAR(255),
    Phone VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS Tickets (
    TicketID VARCHAR(50) PRIMARY KEY,
    CustomerID VARCHAR(50),
    Name VARCHAR(255),
    EventID VARCHAR(50),
    PerformanceSpace VARCHAR(50),
    SeatNumber VARCHAR(10),
    Price DECIMAL(10, 2),
    PaymentMethod VARCHAR(100),
    Discount DECIMAL(4, 2),
    Type VARCHAR(20),
    PurchaseDate DATE,
    PurchaseTime TIME,
    Refunded BOOLEAN DEFAULT FALSE,
    Used BOOLEAN DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS Bookings (
    BookingID VARCHAR(50) PRIMARY KEY,
    CustomerID VARCHAR(50),
    EventID VARCHAR(50),
    NumTickets INT,
    BookingConfirmed BOOLEAN,
    SpecialNeeds VARCHAR(255),
    GroupBooking BOOLEAN
);

CREATE TABLE IF NOT EXISTS RestrictedView (
    EventID VARCHAR(50),
    Seat VARCHAR(10),
    PRIMARY KEY (EventID, Seat)
);
