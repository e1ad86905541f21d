-- Stand-in for the calendar and group bookings that the venue's other systems write: a few
-- events (dates relative to today, so upcoming stays upcoming), customers, tickets and bookings.
-- Loaded by `scripts/db.sh --sample`; rows already there are kept.
USE in2033t07;

INSERT IGNORE INTO Calendar (EventID, Name, Type, PerformanceSpace, Date, Time, Price) VALUES
    ('asd342', 'Hamlet', 'Play', 'Big Hall', CURRENT_DATE + INTERVAL 7 DAY, '19:30:00', 25.00),
    ('EVT002', 'Jazz Night', 'Concert', 'Small Hall', CURRENT_DATE + INTERVAL 10 DAY, '20:00:00', 15.00),
    ('EVT003', 'Classic Film Screening', 'Film', 'Big Hall', CURRENT_DATE + INTERVAL 14 DAY, '18:00:00', 10.00),
    ('EVT004', 'Poetry Evening', 'Talk', 'Small Hall', CURRENT_DATE + INTERVAL 21 DAY, '19:00:00', 12.00),
    ('EVT005', 'Spring Gala', 'Concert', 'Big Hall', CURRENT_DATE - INTERVAL 30 DAY, '19:00:00', 30.00);

INSERT IGNORE INTO Customer (CustomerID, Name, Email, Phone) VALUES
    ('CUS_ALI12', 'Alice Smith', 'alice@example.com', '+44 20 7946 0001'),
    ('CUS_BOB34', 'Bob Jones', 'bob@example.com', '020 7946 0002'),
    ('CUS_CAR56', 'Carol White', 'carol@example.com', '(020) 7946-0003');

INSERT IGNORE INTO Tickets (TicketID, CustomerID, Name, EventID, PerformanceSpace, SeatNumber, Price,
        PaymentMethod, Discount, Type, PurchaseDate, PurchaseTime, Refunded, Used) VALUES
    ('TKT00001', 'CUS_ALI12', 'Alice Smith', 'asd342', 'Big Hall', 'F5', 25.00, 'Card', 0, 'regular', CURRENT_DATE - INTERVAL 2 DAY, '10:15:00', FALSE, FALSE),
    ('TKT00002', 'CUS_ALI12', 'Alice Smith', 'asd342', 'Big Hall', 'F6', 25.00, 'Card', 0, 'regular', CURRENT_DATE - INTERVAL 2 DAY, '10:15:00', FALSE, FALSE),
    ('TKT00003', 'CUS_BOB34', 'Bob Jones', 'EVT002', 'Small Hall', 'C4', 15.00, 'Cash', 0, 'regular', CURRENT_DATE - INTERVAL 40 DAY, '14:00:00', FALSE, FALSE),
    ('TKT00004', 'CUS_CAR56', 'Carol White', 'EVT005', 'Big Hall', 'B10', 30.00, 'Card', 0, 'regular', CURRENT_DATE - INTERVAL 60 DAY, '12:30:00', FALSE, TRUE);

INSERT IGNORE INTO Bookings (BookingID, CustomerID, EventID, NumTickets, BookingConfirmed, SpecialNeeds, GroupBooking) VALUES
    ('BKG001', 'CUS_BOB34', 'asd342', 12, TRUE, 'Two wheelchair spaces', TRUE),
    ('BKG002', 'CUS_CAR56', 'EVT002', 2, FALSE, 'None', FALSE);
