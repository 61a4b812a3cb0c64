-- Reference database of the backend stand-in, served built as files/db/db.sqlite.
-- One statement per line.
CREATE TABLE car_brands (brand_id INTEGER PRIMARY KEY, brand_name TEXT);
CREATE TABLE car_models (model_id INTEGER PRIMARY KEY, brand_id INTEGER, model_name TEXT);
CREATE TABLE car_colors (color_id INTEGER PRIMARY KEY, color_name TEXT);
CREATE TABLE tips (tip_id INTEGER PRIMARY KEY, screen_id INTEGER, ru TEXT, en TEXT);

INSERT INTO car_brands VALUES (1, 'Lada'), (2, 'Kia'), (3, 'Hyundai'), (4, 'Renault'), (5, 'Skoda'), (6, 'Toyota');
INSERT INTO car_models VALUES (1, 1, 'Granta'), (2, 1, 'Vesta'), (3, 1, 'Largus');
INSERT INTO car_models VALUES (4, 2, 'Rio'), (5, 2, 'Optima'), (6, 2, 'Ceed');
INSERT INTO car_models VALUES (7, 3, 'Solaris'), (8, 3, 'Elantra'), (9, 3, 'Sonata');
INSERT INTO car_models VALUES (10, 4, 'Logan'), (11, 4, 'Sandero'), (12, 4, 'Duster');
INSERT INTO car_models VALUES (13, 5, 'Octavia'), (14, 5, 'Rapid'), (15, 5, 'Superb');
INSERT INTO car_models VALUES (16, 6, 'Camry'), (17, 6, 'Corolla');
INSERT INTO car_colors VALUES (1, 'Белый'), (2, 'Чёрный'), (3, 'Серебристый'), (4, 'Серый'), (5, 'Синий'), (6, 'Красный'), (7, 'Жёлтый'), (8, 'Зелёный');

INSERT INTO tips VALUES (1, 1, 'Введите номер телефона и код из SMS', 'Enter your phone number and the code from the SMS');
INSERT INTO tips VALUES (2, 2, 'Укажите номер телефона: мы пришлём код активации', 'Enter your phone number: we will send an activation code');
INSERT INTO tips VALUES (3, 3, 'Мы пришлём новый код на ваш номер', 'We will send a new code to your number');
INSERT INTO tips VALUES (4, 4, 'Представьтесь и добавьте фото', 'Tell us your name and add a photo');
INSERT INTO tips VALUES (5, 5, 'Здесь можно стать водителем и настроить фильтры', 'Here you can become a driver and set filters');
INSERT INTO tips VALUES (6, 6, 'Измените имя, фамилию или фото', 'Change your name or photo');
INSERT INTO tips VALUES (7, 7, 'Пополните баланс, чтобы брать заказы', 'Top up your balance to take orders');
INSERT INTO tips VALUES (8, 8, 'Ваши завершённые поездки', 'Your finished rides');
INSERT INTO tips VALUES (9, 9, 'Подробности поездки', 'Ride details');
INSERT INTO tips VALUES (10, 10, 'Выберите активный автомобиль', 'Choose your active car');
INSERT INTO tips VALUES (11, 11, 'Измените данные автомобиля', 'Edit your car');
INSERT INTO tips VALUES (12, 12, 'Добавьте автомобиль: марку, модель, цвет и номер', 'Add a car: brand, model, colour and number');
INSERT INTO tips VALUES (13, 13, 'Выберите марку автомобиля', 'Choose the car brand');
INSERT INTO tips VALUES (14, 14, 'Выберите модель автомобиля', 'Choose the car model');
INSERT INTO tips VALUES (15, 15, 'Выберите цвет автомобиля', 'Choose the car colour');
INSERT INTO tips VALUES (16, 16, 'Укажите откуда и куда ехать и предложите цену', 'Set where from, where to and your price');
INSERT INTO tips VALUES (17, 17, 'Выберите адрес из списка или на карте', 'Choose an address from the list or on the map');
INSERT INTO tips VALUES (18, 18, 'Передвиньте метку на нужное место', 'Move the marker to the place');
INSERT INTO tips VALUES (19, 19, 'Введите улицу, дом и подъезд', 'Enter the street, house and porch');
INSERT INTO tips VALUES (20, 20, 'Начните вводить название', 'Start typing the name');
INSERT INTO tips VALUES (21, 21, 'Пожелания к водителю и автомобилю', 'Wishes for the driver and the car');
INSERT INTO tips VALUES (22, 22, 'Заказы рядом с вами на карте', 'Orders near you on the map');
INSERT INTO tips VALUES (23, 23, 'Заказы рядом с вами списком', 'Orders near you as a list');
INSERT INTO tips VALUES (24, 24, 'Отмечайте этапы поездки кнопкой внизу', 'Mark the ride steps with the button below');
INSERT INTO tips VALUES (25, 25, 'Ваш текущий заказ', 'Your current order');
INSERT INTO tips VALUES (26, 26, 'Ждём, пока водитель примет заказ', 'Waiting for a driver to take the order');
INSERT INTO tips VALUES (27, 27, 'Водители рядом с вами', 'Drivers near you');
INSERT INTO tips VALUES (28, 28, 'Загрузка данных', 'Loading data');
